package com.zaldetec.puzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static final int ad_logo=0x7f050000;

    public static final int ic_launcher=0x7f050019;
  }

  public static final class id {
    private id() {}

    public static final int ad_advertiser=0x7f060026;

    public static final int ad_app_icon=0x7f060027;

    public static final int ad_banner_container=0x7f060028;

    public static final int ad_body=0x7f060029;

    public static final int ad_call_to_action=0x7f06002a;

    public static final int ad_headline=0x7f06002b;

    public static final int ad_media=0x7f06002c;

    public static final int ad_native_container=0x7f06002d;

    public static final int ad_price=0x7f06002e;

    public static final int ad_stars=0x7f06002f;

    public static final int ad_store=0x7f060030;
  }

  public static final class layout {
    private layout() {}

    public static final int ad_unified1=0x7f080000;

    public static final int advert_layout=0x7f080002;
  }

  public static final class string {
    private string() {}

    public static final int ad_attribution=0x7f0a0005;

    public static final int app_id=0x7f0a0007;

    public static final int app_name=0x7f0a0008;

    public static final int default_web_client_id=0x7f0a001d;

    public static final int facebook_app_id=0x7f0a001e;

    public static final int gcm_defaultSenderId=0x7f0a0023;

    public static final int google_api_key=0x7f0a0024;

    public static final int google_app_id=0x7f0a0025;

    public static final int google_crash_reporting_api_key=0x7f0a0026;

    public static final int google_storage_bucket=0x7f0a0027;

    public static final int leaderboard_id=0x7f0a0028;

    public static final int project_id=0x7f0a0037;

    public static final int server_client_id=0x7f0a003f;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme=0x7f0b0000;

    public static final int AppTheme_AdAttribution=0x7f0b0001;
  }

  public static final class xml {
    private xml() {}

    public static final int backup_rules=0x7f0d0000;

    public static final int data_extraction_rules=0x7f0d0001;
  }
}
