/*
 * Holds the app's settings as one immutable value whose property names match snake_case JSON keys,
 * such as the "appsflyer_key" and "adjust_app_token" that App reads.
 */
package com.example.webviewshell

data class Config(
    val app_name: String,
    val application_id: String,
    val icon: String,
    val splash: String,
    val splash_delay: Long,
    val web_url: String,
    val api_urls: String,
    val theme_color: String,
    val ch: String,
    val fb_pixel_id: String,
    val tiktok_pixel_id: String,
    val kwai_pixel_id: String,
    val appsflyer_key: String,
    val adjust_app_token: String,
    val adjust_event_token_register: String,
    val adjust_event_token_recharge: String,
    val adjust_event_token_first_recharge: String
)
