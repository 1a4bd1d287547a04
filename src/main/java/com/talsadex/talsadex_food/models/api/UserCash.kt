/*
 * Groups one Configu, a list of TurnsTable records, a single UserC and a list of UserC.
 */
package com.talsadex.talsadex_food.models.api

data class UserCash(val configuration: Configu,
                    val turnsTable:List<TurnsTable>,
                    val user: UserC,
                    val users:List<UserC>
)
