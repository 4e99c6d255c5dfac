/*
 * Holds string ids passed as the first argument of NetworkHelper.NetworkCallback.error: some are
 * set by the client itself and the rest are spelled like the "id" field a server error object
 * carries.
 */
package com.alnotra.nativecampforteachers.network;

public class NetworkError {

    /**
     * Only constants; a caller tells failures apart by exact string equality on the id it
     * receives, so a single changed character stops a match.
     */
    public class Id{
        /**
         * Passed with an empty message when a JSON-array POST reply cannot be wrapped into a
         * result object.
         */
        public static final String JSON_EXCEPTION = "JSON_exception";
        /**
         * Default id when a server "error" object has no "id" field, supplied through optString in
         * NetworkHelper.
         */
        public static final String NOTHING_ID = "nothing_id";
        /**
         * Passed for any Volley failure except an unparsable POST reply, together with Volley's
         * own message.
         */
        public static final String VOLLEY_ERROR = "volley_error";
        public static final String NETWORK_TIMEOUT = "network_timeout";
        public static final String INVALID_API_TOKEN = "invalid_api_token";
        public static final String STATUS_MISMATCH = "status_mismatch_error";
        public static final String TEXTBOOK_INFO_INVALID_API_TOKEN = "users_api_token_can_not_be_empty";
        public static final String USER_VALIDATION_ERROR = "user_validation_error";
        public static final String ALREADY_REVIEWED = "the_lesson_has_a_review_already";
        public static final String RESERVATION_LIMIT_ALL = "the_all_reservation_limit_has_been_reached";
        public static final String RESERVATION_LIMIT_DAY_TEACHER = "the_each_teacher_reservation_limit_has_been_reached";
        public static final String NEXMO_ERROR = "nexmo_error";
        public static final String EMAIL_AND_PASSWORD_IS_INCORRECT = "email_and_password_is_incorrect";
        public static final String LESSON_FAILED_HEAVY_USER = "user_sudden_lesson_time_limit";
        public static final String MANY_LOW_EVALUATIONS = "many_low_evaluations";
        public static final String RESERVATION_CANCEL_LIMIT_DAY = "you_have_made_reservation_cancellation_more_than_3_times_in_1_day";
        public static final String THIS_NUMBER_IS_ALREADY_IN_USE = "this_number_is_already_in_use";

    }
}
