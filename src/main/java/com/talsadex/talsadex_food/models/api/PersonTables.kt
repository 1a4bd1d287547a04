/*
 * Bundles the lists of countries, departments, provinces, districts and identity document types
 * into one immutable value.
 */
package com.talsadex.talsadex_food.models.api

data class PersonTables(val  countries: List<Country>,
                        val  departments: List<Department>,
                        val  provinces: List<Province>,
                        val  districts: List<District>,
                        val   identity_document_types: List<IdentityDocumentType>)
