/*
 * Immutable person record whose fields are all required and non-null; only the id is numeric, the
 * rest are strings.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Unlike PersonFormEdit, this includes telephone, and every value must be supplied.
 */
data class PersonForm(val id: Int,
                      val name: String,
                      val number: String,
                      val address: String,
                      val country_id: String,
                      val department_id: String,
                      val province_id: String,
                      val district_id: String,
                      val identity_document_type_id: String,
                      val telephone: String,
                      val type: String)
