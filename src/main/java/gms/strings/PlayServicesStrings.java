/*
 * Holds a single compile-time int constant named after a string resource.
 */
package gms.strings;

public final class PlayServicesStrings {
    public static final int common_google_play_services_unknown_issue = 2131492908;
}
