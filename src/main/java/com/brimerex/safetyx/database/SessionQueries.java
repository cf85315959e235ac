package com.brimerex.safetyx.database;

/**
 * Shared SQL for building the session list.
 */
public class SessionQueries {
    /**
     * Gives one row per session with its latest chatDatetime, newest first.
     */
    public static final String SESSION_LIST_SQL =
            "select session_id,max(chatDatetime) as chatDatetime" +
                    " from esim_message group by session_id order by chatDatetime desc";
}
