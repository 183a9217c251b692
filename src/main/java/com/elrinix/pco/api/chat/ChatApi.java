package com.elrinix.pco.api.chat;

import android.content.Context;
import android.util.Log;

import com.elrinix.pco.api.ApiClient;
import com.elrinix.pco.api.ApiConstants;
import com.elrinix.pco.api.ApiResponseHolder;
import com.elrinix.pco.api.ApiResponseWithStatus;
import com.elrinix.pco.api.ApiUtils;
import com.elrinix.pco.models.chat.ChatTypes;
import com.elrinix.pco.parsing.chat.ChatParser;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * The chat settings of the signed-in person: the chat types (conversation kinds) and which app
 * opens each of them.
 */
public class ChatApi {

    private static final String TAG = ChatApi.class.getSimpleName();

    private final ApiClient apiClient;

    private final ChatParser chatParser;

    public ChatApi(ApiClient apiClient, ChatParser chatParser) {
        this.apiClient = apiClient;
        this.chatParser = chatParser;
    }

    public static String getChatTypesUrl() {
        return "https://" + ApiConstants.getApiHost() + "/chat/v2/me/chat_types";
    }

    /**
     * Takes the chat type id.
     */
    public static String getSetPreferredAppUrl() {
        return "https://" + ApiConstants.getApiHost() + "/chat/v2/me/chat_types/%s/set_preferred_app";
    }

    /**
     * GET the chat types. The holder carries the status code (0 when the request failed) and the
     * parsed chat types, which are null unless the request succeeded.
     */
    public ApiResponseHolder<ChatTypes> getChatTypes(Context context) {
        int responseCode = 0;
        ChatTypes chatTypes = null;
        try {
            ApiResponseWithStatus response = apiClient.get(context, getChatTypesUrl());
            responseCode = response.responseCode;
            if (ApiUtils.getInstance().isSuccessCode(responseCode) && response.responseData != null) {
                chatTypes = chatParser.parseChatTypes(response.responseData);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to get chat types: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<>(responseCode, chatTypes);
    }

    /**
     * POST {"data":{"attributes":{"app":preferredApp}}} for the chat type. The holder carries the
     * status code (0 when no request was made) and the raw response body.
     */
    public ApiResponseHolder<Object> setChatTypePreferredApp(String chatTypeId, String preferredApp, Context context) {
        int responseCode = 0;
        Object responseData = null;
        try {
            String body = chatParser.buildPreferredAppRequest(preferredApp);
            if (body != null) {
                String url = String.format(Locale.US, getSetPreferredAppUrl(), URLEncoder.encode(chatTypeId, "UTF-8"));
                ApiResponseWithStatus response = apiClient.post(context, url, body, "application/json", "application/json");
                responseCode = response.responseCode;
                responseData = response.responseData;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request to set chat type preferred app: " + e.getMessage(), e);
        }
        return new ApiResponseHolder<>(responseCode, responseData);
    }
}
