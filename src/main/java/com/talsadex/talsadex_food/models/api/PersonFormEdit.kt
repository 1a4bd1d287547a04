/*
 * Person fields where each property is nullable and defaults to null, so an instance can name only
 * the fields being set.
 */
package com.talsadex.talsadex_food.models.api

/**
 * Has no telephone field, unlike PersonForm; calling it with no arguments gives an instance whose
 * fields are all null.
 */
data class PersonFormEdit(val id: Int? = null,
                      val name: String? = null,
                      val number: String? = null,
                      val address: String? = null,
                      val country_id: String? = null,
                      val department_id: String? = null,
                      val province_id: String? = null,
                      val district_id: String? = null,
                      val identity_document_type_id: String? = null,
                      val type: String? = null)
