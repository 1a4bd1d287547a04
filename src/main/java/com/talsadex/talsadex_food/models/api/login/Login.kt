/*
 * Single-field record; a String pin_login keeps leading zeros that an Int would drop.
 */
package com.talsadex.talsadex_food.models.api.login

data class Login(val pin_login: String)
