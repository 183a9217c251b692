package com.elrinix.pco.api;

import com.elrinix.pco.api.chat.ChatApi;
import com.elrinix.pco.api.media.MediasApi;
import com.elrinix.pco.api.media.OnlineMediasApi;
import com.elrinix.pco.api.organization.AttachmentApi;
import com.elrinix.pco.api.organization.OnlineAttachmentApi;
import com.elrinix.pco.api.organization.OnlineOrganizationApi;
import com.elrinix.pco.api.organization.OrganizationApi;
import com.elrinix.pco.api.people.OnlinePeopleApi;
import com.elrinix.pco.api.people.PeopleApi;
import com.elrinix.pco.api.plans.OnlinePlansApi;
import com.elrinix.pco.api.plans.PlansApi;
import com.elrinix.pco.api.songs.OnlineSongsApi;
import com.elrinix.pco.api.songs.SongsApi;
import com.elrinix.pco.api.throttler.ChannelThrottler;
import com.elrinix.pco.api.throttler.DirectlyScheduledChannelThrottler;
import com.elrinix.pco.authorization.OAuthHelperFactory;
import com.elrinix.pco.network.DefaultUserAgentInfoProvider;
import com.elrinix.pco.network.UserAgentInfoProvider;
import com.elrinix.pco.parsing.ApiParserFactory;
import com.elrinix.pco.parsing.SharedParser;
import com.elrinix.pco.parsing.chat.GsonChatApiParser;
import com.elrinix.pco.parsing.gsonapiparsers.ChatTypeApiStreamParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.parsing.songs.SongsParser;

/**
 * Process-wide registry of API components. Each getter builds its component on first call while
 * holding that component's own lock, then keeps returning the same instance.
 */
public class ApiFactory {

    /**
     * There is one lock per component, so building one component does not block getters of the
     * others.
     */
    private static final Object lockServiceHelper = new Object();

    private static final Object lockOrganizationApi = new Object();

    private static final Object lockPlansApi = new Object();

    private static final Object lockSongsApi = new Object();

    private static final Object lockMediasApi = new Object();

    private static final Object lockPeopleApi = new Object();

    /**
     * Locks are nested in one order only: a service lock, then lockApiClient, then
     * lockUserAgentInfoProvider or lockApiVersionHandler. Taking them in the reverse order in a
     * new getter could deadlock.
     */
    private static final Object lockApiClient = new Object();

    private static final Object lockUserAgentInfoProvider = new Object();

    private static final Object lockAttachmentApi = new Object();

    private static final Object lockApiVersionHandler = new Object();

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that thread-safe without a lock.
     */
    private static class ApiFactoryHolder {
        private static ApiFactory instance = new ApiFactory();
    }

    public static final ApiFactory getInstance() {
        return ApiFactoryHolder.instance;
    }

    private ApiServiceHelper serviceHelper;
    private OrganizationApi organizationApi;
    private PlansApi plansApi;
    private SongsApi songsApi;
    private MediasApi mediasApi;
    private PeopleApi peopleApi;
    private ApiClient apiClient;
    private UserAgentInfoProvider userAgentInfoProvider;
    private AttachmentApi attachmentApi;
    private ApiVersionHandler apiVersionHandler;

    public ApiClient getApiClient() {
        synchronized (lockApiClient) {
            if (apiClient == null) {
                // This calls the provider and version handler getters of this factory while
                // lockApiClient is held, so every request shares those single instances.
                OkHttpApiClient okHttpApiClient = new OkHttpApiClient(getUserAgentInfoProvider(), OAuthHelperFactory.getInstance().getRequestSigner(), getApiVersionHandler());
                DirectlyScheduledChannelThrottler throttler = new DirectlyScheduledChannelThrottler(ChannelThrottler.scheduler, ChannelThrottler.TimeProvider.SYSTEM);
                // Each service below calls getApiClient, so all services share this one throttled
                // client and rate limiting applies across all of them.
                apiClient = new RateLimitingApiClient(throttler, okHttpApiClient);
            }
        }
        return apiClient;
    }

    public ApiServiceHelper getServiceHelper() {
        synchronized (lockServiceHelper) {
            if (serviceHelper == null) {
                serviceHelper = new OnlineApiServiceHelper();
            }
        }
        return serviceHelper;
    }

    public ApiVersionHandler getApiVersionHandler() {
        synchronized (lockApiVersionHandler) {
            if (apiVersionHandler == null) {
                apiVersionHandler = new RequestBuilderApiVersionHandler();
            }
        }
        return apiVersionHandler;
    }

    public AttachmentApi getAttachmentApi() {
        synchronized (lockAttachmentApi) {
            if (attachmentApi == null) {
                // Parsers come from ApiParserFactory. Only the client is owned by this factory.
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                attachmentApi = new OnlineAttachmentApi(getApiClient(), sharedParser);
            }
        }
        return attachmentApi;
    }

    public MediasApi getMediasApi() {
        synchronized (lockMediasApi) {
            if (mediasApi == null) {
                // The client is fetched while lockMediasApi is held, which follows the nesting
                // order set out at the lock fields.
                ApiClient apiClient = getApiClient();
                MediaParser mediaParser = ApiParserFactory.getInstance().getMediaParser();
                PlansParser plansParser = ApiParserFactory.getInstance().getPlansParser();
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                mediasApi = new OnlineMediasApi(apiClient, mediaParser, plansParser, sharedParser);
            }
        }
        return mediasApi;
    }

    public OrganizationApi getOrganizationApi() {
        synchronized (lockOrganizationApi) {
            if (organizationApi == null) {
                ApiClient apiClient = getApiClient();
                OrganizationParser organizationParser = ApiParserFactory.getInstance().getOrganizationParser();
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                organizationApi = new OnlineOrganizationApi(apiClient, organizationParser, sharedParser);
            }
        }
        return organizationApi;
    }

    public PeopleApi getPeopleApi() {
        synchronized (lockPeopleApi) {
            if (peopleApi == null) {
                ApiClient apiClient = getApiClient();
                PeopleParser peopleParser = ApiParserFactory.getInstance().getPeopleParser();
                PlansParser plansParser = ApiParserFactory.getInstance().getPlansParser();
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                OrganizationParser organizationParser = ApiParserFactory.getInstance().getOrganizationParser();
                peopleApi = new OnlinePeopleApi(apiClient, peopleParser, plansParser, sharedParser, organizationParser);
            }
        }
        return peopleApi;
    }

    public PlansApi getPlansApi() {
        synchronized (lockPlansApi) {
            if (plansApi == null) {
                ApiClient apiClient = getApiClient();
                PlansParser plansParser = ApiParserFactory.getInstance().getPlansParser();
                PeopleParser peopleParser = ApiParserFactory.getInstance().getPeopleParser();
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                OrganizationParser organizationParser = ApiParserFactory.getInstance().getOrganizationParser();
                plansApi = new OnlinePlansApi(apiClient, plansParser, peopleParser, sharedParser, organizationParser);
            }
        }
        return plansApi;
    }

    public SongsApi getSongsApi() {
        synchronized (lockSongsApi) {
            if (songsApi == null) {
                ApiClient apiClient = getApiClient();
                SongsParser songsParser = ApiParserFactory.getInstance().getSongsParser();
                SharedParser sharedParser = ApiParserFactory.getInstance().getSharedParser();
                songsApi = new OnlineSongsApi(apiClient, songsParser, sharedParser);
            }
        }
        return songsApi;
    }

    public UserAgentInfoProvider getUserAgentInfoProvider() {
        synchronized (lockUserAgentInfoProvider) {
            if (userAgentInfoProvider == null) {
                userAgentInfoProvider = new DefaultUserAgentInfoProvider();
            }
        }
        return userAgentInfoProvider;
    }

    /**
     * A new chat API on the shared client.
     */
    public ChatApi createChatApi() {
        return new ChatApi(getApiClient(), new GsonChatApiParser(new ChatTypeApiStreamParser()));
    }

    /**
     * A new provider; getUserAgentInfoProvider() returns the shared one.
     */
    public UserAgentInfoProvider createUserAgentInfoProvider() {
        return new DefaultUserAgentInfoProvider();
    }

    /**
     * Private, so getInstance is the only way to get a factory.
     */
    private ApiFactory() {}

}
