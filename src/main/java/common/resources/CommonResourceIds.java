/*
 * Holds one integer resource id as a compile-time constant.
 */
package common.resources;

public final class CommonResourceIds {
  public static final int common_google_play_services_unknown_issue = 2131558429;
}
