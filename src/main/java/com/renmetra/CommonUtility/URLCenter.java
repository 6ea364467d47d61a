package com.renmetra.CommonUtility;

public class URLCenter {
	
	/**
	 * The server (scheme, host and port) comes from the system property sos.server, read once
	 * when the class loads, as are the endpoint URLs below: set it before, e.g.
	 * -Dsos.server=http://127.0.0.1:8080. Changing it or a base URL later does not update them.
	 */
	public static String baseURL = System.getProperty("sos.server", "https://alert-service.example") + "/mobile/custom/";
	public static String userBaseURL = System.getProperty("sos.server", "https://alert-service.example") + "/mobile/user/";
	
	/**
	 * Each endpoint ends in "?", so callers append query parameters directly. unreadNotiCountURL
	 * already ends in "insert_id=", so only the value is added.
	 */
	public static String loginURL = baseURL + "login?";
	public static String registrationURL = baseURL + "registration?";
	public static String forgotURL = baseURL + "forgot_password?";
	public static String sendNotificationURL = userBaseURL + "emergency_message_notification?";
	public static String loadContact = baseURL + "my_contacts?";
	public static String addContact = userBaseURL + "add_contact?";
	public static String notificationListing = userBaseURL + "notifications?";
	public static String viewProfileURL = baseURL + "my_profile_view?";
	public static String updateProfileURL = baseURL + "my_profile_update?";
	public static String changePassURL = baseURL + "change_password?";
	public static String deleteContact = userBaseURL + "delete_contact?";
	public static String unreadNotiCountURL = userBaseURL + "unread_notification_count?insert_id=";
	public static String deleteNotification = userBaseURL + "delete_notification?";
	
	public static int notiCount = 0;
	public static int contactCount = 0;
	
}
