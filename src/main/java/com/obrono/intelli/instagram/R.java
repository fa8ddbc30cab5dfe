package com.obrono.intelli.instagram;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int icon = 2131231279;
    public static final int ic_icon = 2131231172;
    public static final int instagram_gradient = 2131231313;
    public static final int profile = 2131231427;

    private drawable() {
    }
  }

  public static final class id {
    public static final int TextView01 = 2131361853;
    public static final int TextView03 = 2131361854;
    public static final int gvAllImages = 2131362480;
    public static final int ivImage = 2131362574;
    public static final int ivProfileImage = 2131362575;
    public static final int lvRelationShip = 2131362649;
    public static final int tableRow1 = 2131363146;
    public static final int tableRow2 = 2131363147;
    public static final int tableRow3 = 2131363148;
    public static final int textView1 = 2131363174;
    public static final int tvFullName = 2131363243;
    public static final int tvNoOfFollowers = 2131363244;
    public static final int tvNoOfFollowing = 2131363245;
    public static final int tvUserName = 2131363248;

    private id() {
    }
  }

  public static final class layout {
    public static final int all_media_list_files = 2131558454;
    public static final int main = 2131558632;
    public static final int media_list_inflater = 2131558672;
    public static final int profile_view = 2131558757;
    public static final int relationship = 2131558758;
    public static final int relationship_inflater = 2131558759;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_name = 2131951786;

    private string() {
    }
  }
}
