/*
 * Key names that adapters look up in the mediation serverExtra map.
 */
package com.torrono.adapter.topon.config

const val AD_UNIT_ID = "ad_unit_id"
const val APP_ID = "app_id"
const val APP_TOKEN = "app_token"
const val BANNER_SIZE = "banner_size"
