/*
 * Builds and caches one parser object per API family: media, organization, people, plans, plan
 * live events, shared attachments and tags, and songs. The factory is a process-wide singleton
 * reached through getInstance. On its first call, each getter builds a graph of small stream
 * parsers, passing each one into the next through constructors. It hands the finished graph to a
 * Gson-based family parser, stores it, and returns that same object on every later call. Each
 * family has its own lock and field, so building one family does not hold any other family's lock.
 * Graphs are independent: a dependency type used by several families, such as the related-person
 * parser, is created separately in each getter and shared only among parsers built in the same
 * call.
 */
package com.elrinix.pco.parsing;

import com.elrinix.pco.parsing.gsonapiparsers.AccessTokenApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AddressApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AppApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ArrangementApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachableApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentActivityApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentLastPlayedApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttachmentTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AttendanceApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AvailableSignupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.AvailableSignupsLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.BlockoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.BlockoutDateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.BlockoutScheduleConflictApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CarrierApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CategoryPositionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.CommunitySongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ConnectedPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.DeliveryPreferenceApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.EmailAddressApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.EmailTemplateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ExtendedTeamApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.FeatureApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.FilesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.FolderApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.HouseholdMemberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ItemAttachmentLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.KeyApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.LayoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MediaScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MediasApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MessageHtmlApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MinistryTimeSplitTeamsAttributesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.MultiTracksApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.NeededPositionLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.NextUpApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.NotifiableApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.NotifiablePreferenceApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.OrganizationApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PeopleEmailsApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonEmailApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonPhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PersonTeamPositionAssignmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanContributionsUpdatedLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanEmailApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemNoteApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemOrderApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemReorderLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanItemTimeLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanLiveApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanNoteLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonConflictMetadataApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonPermissionsApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPersonStatusLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanPositionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTemplateApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PlanTimeLiveEventApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.PraiseChartsPurchaseApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RecentArrangementApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RegularServiceTimesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RehearsalMixConnectedApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RehearsalMixSearchResultApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RehearsalMixSongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedArrangementApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedAttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedBlockoutApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedCategoryPositionApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedKeyApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedOrganizationApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemMediaApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemNoteApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemNoteCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanItemTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanPersonApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanPersonCategoryApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedPlanTimeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedServiceTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedSongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.RelatedTagGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleAcceptApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ScheduleDeclineApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SeriesApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.ServiceTypeApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SignupSheetApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SignupSheetMetadataApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SkipApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SkippedAttachmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SongApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.SongScheduleApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.StreamUserApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagAssignmentApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TagGroupApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TeamLeaderApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TeamMemberPhoneNumberApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TeamOptionsApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TemplateOwnerApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TextSettingApiStreamParser;
import com.elrinix.pco.parsing.gsonapiparsers.TimePreferenceOptionApiStreamParser;
import com.elrinix.pco.parsing.media.GsonMediaApiParser;
import com.elrinix.pco.parsing.media.MediaParser;
import com.elrinix.pco.parsing.organization.GsonOrganizationApiParser;
import com.elrinix.pco.parsing.organization.OrganizationParser;
import com.elrinix.pco.parsing.people.GsonPeopleApiParser;
import com.elrinix.pco.parsing.people.PeopleParser;
import com.elrinix.pco.parsing.plans.GsonPlanLiveEventsApiParser;
import com.elrinix.pco.parsing.plans.GsonPlansApiParser;
import com.elrinix.pco.parsing.plans.PlanLiveEventsParser;
import com.elrinix.pco.parsing.plans.PlansParser;
import com.elrinix.pco.parsing.songs.GsonSongsApiParser;
import com.elrinix.pco.parsing.songs.SongsParser;

/**
 * Entry point for callers that need a family parser. Callers never construct parsers themselves;
 * they go through getInstance and then the matching getter.
 */
public class ApiParserFactory {

    /**
     * One monitor per family, each guarding the field with the matching name below. Concurrent
     * first calls for different families build in parallel, while two first calls for the same
     * family run one after the other. The locks are static and the fields are instance fields;
     * this pairing works because the holder class creates the only instance.
     */
    private static final Object sharedLock = new Object();
    private static final Object organizationLock = new Object();
    private static final Object mediaLock = new Object();
    private static final Object songsLock = new Object();
    private static final Object peopleLock = new Object();
    private static final Object plansLock = new Object();
    private static final Object planLiveEventsLock = new Object();

    /**
     * Cached family parsers. Each stays null until its getter first runs, and no code in this
     * class reassigns or clears it once set. Each is null-checked and written only inside its
     * matching lock, which also publishes the fully built graph to any other thread that later
     * enters that lock.
     */
    private SharedParser sharedParser;
    private OrganizationParser organizationParser;
    private MediaParser mediaParser;
    private SongsParser songsParser;
    private PeopleParser peopleParser;
    private PlansParser plansParser;
    private PlanLiveEventsParser planLiveEventsParser;


    /**
     * Private so that the holder class below is the only code that can create an instance.
     */
    private ApiParserFactory() {}

    /**
     * Initialization-on-demand holder. The JVM runs this nested class's static initializer only on
     * first access from getInstance, and class initialization is serialized by the JVM. The single
     * factory is therefore created lazily, exactly once, without explicit locking.
     */
    private static class Apiv2ParserFactoryHolder {
        private static final ApiParserFactory instance = new ApiParserFactory();
    }

    /**
     * Returns the same factory on every call; the first call triggers loading of the holder and
     * construction of the instance. No family parser is built here; each is built on the first
     * call to its own getter.
     */
    public static ApiParserFactory getInstance() {
        return Apiv2ParserFactoryHolder.instance;
    }

    /**
     * Builds the media family parser on first use. The graph has two branches: the medias parser
     * on its own, and a media schedule parser assembled from a plan parser and a service type
     * parser.
     */
    public MediaParser getMediaParser() {
        synchronized (mediaLock) {
            // The null check sits inside the synchronized block so that two threads making the
            // first call cannot both see null and build two graphs. The second thread waits, then
            // finds the field set and skips construction; every getter below follows the same
            // pattern.
            if (mediaParser == null) {
                // Passed straight to the family parser; everything from here to the media schedule
                // parser feeds only the schedule branch.
                MediasApiStreamParser mediasApiStreamParser = new MediasApiStreamParser();
                // This single instance goes into both the plan parser and the service type parser,
                // so both read related service types through the same object.
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();
                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();
                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();
                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                // The plan parser needs its five related-entity parsers already built, which is
                // why they are created first. The same five-argument plan wiring recurs in the
                // people, plans and songs getters, each with fresh instances.
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(relatedServiceTypeApiStreamParser,
                        relatedPlanApiStreamParser, attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser);
                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();
                // Combines regular service times with the related service type parser already
                // handed to the plan parser.
                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser);
                // The schedule parser is the only consumer of the plan and service type parsers in
                // this graph; neither is passed to the family parser directly.
                MediaScheduleApiStreamParser mediaScheduleApiStreamParser = new MediaScheduleApiStreamParser(planApiStreamParser,
                        serviceTypeApiStreamParser);
                // Assigned only after the whole graph is built, so a thread entering the lock
                // afterwards never finds a partially wired parser.
                mediaParser = new GsonMediaApiParser(mediasApiStreamParser, mediaScheduleApiStreamParser);
            }
        }
        // Read after the lock is released. In the calling thread the field was just set or
        // confirmed non-null inside the block, and nothing here resets it, so the returned parser
        // is non-null.
        return mediaParser;
    }

    /**
     * Builds the organization family parser on first use from fourteen stream parsers covering
     * service types, people categories and positions, note categories, connected people, tokens,
     * emails, team leaders and team settings.
     */
    public OrganizationParser getOrganizationParser() {
        synchronized (organizationLock) {
            if (organizationParser == null) {
                // Has no dependencies and is passed only to the family parser here; the people
                // getter builds its own copy for its schedule-related parsers.
                OrganizationApiStreamParser organizationApiStreamParser = new OrganizationApiStreamParser();
                // Goes both into the service type parser and directly to the family parser, so
                // both use one instance.
                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();
                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser);
                // Start of the category chain. The related plan person category parser feeds the
                // category position parser, which feeds the plan person category parser; the
                // position and category parsers are both also passed to the family parser.
                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser = new RelatedPlanPersonCategoryApiStreamParser();
                CategoryPositionApiStreamParser categoryPositionApiStreamParser = new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);
                // Shared by the plan person category parser and the person parser below.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser = new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser, relatedServiceTypeApiStreamParser, relatedPersonApiStreamParser);
                // The note and item-note category parsers take no dependencies and go straight to
                // the family parser.
                PlanNoteCategoryApiStreamParser planNoteCategoryApiStreamParser = new PlanNoteCategoryApiStreamParser();
                PlanItemNoteCategoryApiStreamParser planItemNoteCategoryApiStreamParser = new PlanItemNoteCategoryApiStreamParser();
                ConnectedPersonApiStreamParser connectedPersonApiStreamParser = new ConnectedPersonApiStreamParser();
                // The access token and people emails parsers take no dependencies and are passed
                // directly to the family parser, like the connected person parser above.
                AccessTokenApiStreamParser accessTokenApiStreamParser = new AccessTokenApiStreamParser();
                PeopleEmailsApiStreamParser peopleEmailsApiStreamParser = new PeopleEmailsApiStreamParser();
                // The address, email address, phone number, app and folder parsers exist only to
                // build the person parser; none of them reaches the family parser directly.
                AddressApiStreamParser addressApiStreamParser = new AddressApiStreamParser();
                EmailAddressApiStreamParser emailAddressApiStreamParser = new EmailAddressApiStreamParser();
                PhoneNumberApiStreamParser phoneNumberApiStreamParser = new PhoneNumberApiStreamParser();
                AppApiStreamParser appApiStreamParser = new AppApiStreamParser();
                FolderApiStreamParser folderApiStreamParser = new FolderApiStreamParser();
                // The person parser is not passed to the family parser either; it reaches it only
                // inside the team leader parser.
                PersonApiStreamParser personApiStreamParser = new PersonApiStreamParser(addressApiStreamParser, emailAddressApiStreamParser, phoneNumberApiStreamParser, relatedPersonApiStreamParser, appApiStreamParser, folderApiStreamParser);
                // Pairs the person parser with the same related plan person category instance used
                // by the category position parser.
                TeamLeaderApiStreamParser teamLeaderApiStreamParser = new TeamLeaderApiStreamParser(personApiStreamParser, relatedPlanPersonCategoryApiStreamParser);
                // The plan template, extended team and team options parsers take no dependencies
                // and are passed to the family parser as they are.
                PlanTemplateApiStreamParser planTemplateApiStreamParser = new PlanTemplateApiStreamParser();
                ExtendedTeamApiStreamParser extendedTeamApiStreamParser = new ExtendedTeamApiStreamParser();
                TeamOptionsApiStreamParser teamOptionsApiStreamParser = new TeamOptionsApiStreamParser();
                // Fourteen parsers are handed over. Related service type, related person, related
                // plan person category and the person-building parsers are reachable only through
                // the parsers that wrap them.
                organizationParser = new GsonOrganizationApiParser(organizationApiStreamParser, regularServiceTimesApiStreamParser, serviceTypeApiStreamParser, planPersonCategoryApiStreamParser, categoryPositionApiStreamParser, planNoteCategoryApiStreamParser, planItemNoteCategoryApiStreamParser, connectedPersonApiStreamParser, accessTokenApiStreamParser, peopleEmailsApiStreamParser, teamLeaderApiStreamParser, planTemplateApiStreamParser, extendedTeamApiStreamParser, teamOptionsApiStreamParser);
            }
        }
        return organizationParser;
    }

    /**
     * Builds the people family parser, the largest graph here. Plan, person, schedule and plan
     * item parsers are wired first, because later parsers such as next-up need them already built.
     */
    public PeopleParser getPeopleParser() {
        synchronized (peopleLock) {
            if (peopleParser == null) {
                // Has no dependencies and is shared by the schedule, blockout conflict and
                // available signup parsers below.
                OrganizationApiStreamParser organizationApiStreamParser = new OrganizationApiStreamParser();
                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();
                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser);
                // Same five dependencies and plan parser wiring as in the media getter, created
                // afresh for this graph.
                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();
                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();
                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser, attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser);
                // Same category chain as in the organization getter. This related plan person
                // category instance is reused later by the schedule, ministry time split and plan
                // time parsers.
                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser = new RelatedPlanPersonCategoryApiStreamParser();
                CategoryPositionApiStreamParser categoryPositionApiStreamParser = new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);
                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser = new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser, relatedServiceTypeApiStreamParser, relatedPersonApiStreamParser);
                // Shared by the plan person parser and the schedule parser; the plan position
                // parser below gets its own separate instance.
                RelatedPlanTimeApiStreamParser relatedPlanTimeApiStreamParser = new RelatedPlanTimeApiStreamParser();
                PlanPersonPermissionsApiStreamParser planPersonPermissionsApiStreamParser = new PlanPersonPermissionsApiStreamParser();
                // Reuses the related person, related plan and related service type instances
                // already held by the plan parser, plus the related plan time and permissions
                // parsers.
                PlanPersonApiStreamParser planPersonApiStreamParser = new PlanPersonApiStreamParser(planPersonCategoryApiStreamParser, relatedPersonApiStreamParser, relatedPlanTimeApiStreamParser, relatedPlanApiStreamParser, relatedServiceTypeApiStreamParser, planPersonPermissionsApiStreamParser);
                // These three go into the person parser and are also passed directly to the family
                // parser, so both use the same instances.
                AddressApiStreamParser addressApiStreamParser = new AddressApiStreamParser();
                EmailAddressApiStreamParser emailAddressApiStreamParser = new EmailAddressApiStreamParser();
                PhoneNumberApiStreamParser phoneNumberApiStreamParser = new PhoneNumberApiStreamParser();
                // Takes no dependencies and is passed straight to the family parser.
                TextSettingApiStreamParser textSettingApiStreamParser = new TextSettingApiStreamParser();
                AppApiStreamParser appApiStreamParser = new AppApiStreamParser();
                FolderApiStreamParser folderApiStreamParser = new FolderApiStreamParser();
                // Shared by the schedule, blockout conflict and available signup parsers and the
                // family parser.
                PersonApiStreamParser personApiStreamParser = new PersonApiStreamParser(addressApiStreamParser, emailAddressApiStreamParser, phoneNumberApiStreamParser, relatedPersonApiStreamParser, appApiStreamParser, folderApiStreamParser);
                // Takes seven parsers, among them the full person, plan person and plan parsers.
                // It is passed both to the family parser and, below, into the next-up parser.
                ScheduleApiStreamParser scheduleApiStreamParser = new ScheduleApiStreamParser(personApiStreamParser, serviceTypeApiStreamParser, organizationApiStreamParser, planPersonApiStreamParser, planApiStreamParser, relatedPlanTimeApiStreamParser, relatedPlanPersonCategoryApiStreamParser);
                // Takes the first five of the schedule parser's dependencies in the same order,
                // without the related plan time and related plan person category parsers.
                BlockoutScheduleConflictApiStreamParser blockoutScheduleConflictApiStreamParser = new BlockoutScheduleConflictApiStreamParser(personApiStreamParser, serviceTypeApiStreamParser, organizationApiStreamParser, planPersonApiStreamParser, planApiStreamParser);
                // Used only inside the message parser; the carrier parser on the next line goes
                // straight to the family parser.
                MessageGroupApiStreamParser messageGroupApiStreamParser = new MessageGroupApiStreamParser();
                CarrierApiStreamParser carrierApiStreamParser = new CarrierApiStreamParser();
                MessageApiStreamParser messageApiStreamParser = new MessageApiStreamParser(messageGroupApiStreamParser, relatedPersonApiStreamParser);
                // Reuses the organization, person and service type instances that also feed the
                // schedule parser.
                AvailableSignupApiStreamParser availableSignupApiStreamParser = new AvailableSignupApiStreamParser(organizationApiStreamParser, personApiStreamParser, serviceTypeApiStreamParser);
                // Feeds only the blockout parser; the related blockout parser further down
                // likewise feeds only the blockout date parser.
                RelatedOrganizationApiStreamParser relatedOrganizationApiStreamParser = new RelatedOrganizationApiStreamParser();
                BlockoutApiStreamParser blockoutApiStreamParser = new BlockoutApiStreamParser(relatedOrganizationApiStreamParser, relatedPersonApiStreamParser);
                // The person email, person phone number and household member parsers each wrap the
                // shared related person parser.
                PersonEmailApiStreamParser personEmailApiStreamParser = new PersonEmailApiStreamParser(relatedPersonApiStreamParser);
                // Used only inside the email template parser.
                TemplateOwnerApiStreamParser templateOwnerApiStreamParser = new TemplateOwnerApiStreamParser();
                EmailTemplateApiStreamParser emailTemplateApiStreamParser = new EmailTemplateApiStreamParser(templateOwnerApiStreamParser);
                RelatedBlockoutApiStreamParser relatedBlockoutApiStreamParser = new RelatedBlockoutApiStreamParser();
                BlockoutDateApiStreamParser blockoutDateApiStreamParser = new BlockoutDateApiStreamParser(relatedBlockoutApiStreamParser, relatedPersonApiStreamParser);
                PersonPhoneNumberApiStreamParser personPhoneNumberApiStreamParser = new PersonPhoneNumberApiStreamParser(relatedPersonApiStreamParser);
                MessageHtmlApiStreamParser messageHtmlApiStreamParser = new MessageHtmlApiStreamParser();
                HouseholdMemberApiStreamParser householdMemberApiStreamParser = new HouseholdMemberApiStreamParser(relatedPersonApiStreamParser);
                // Takes no dependencies and is passed straight to the family parser.
                RehearsalMixConnectedApiStreamParser rehearsalMixConnectedApiStreamParser = new RehearsalMixConnectedApiStreamParser();
                // The parsers from here to the layout parser exist only to build the plan item
                // parser. The plan item parser itself reaches the family parser only through
                // next-up.
                RelatedPlanItemMediaApiStreamParser relatedPlanItemMediaApiStreamParser = new RelatedPlanItemMediaApiStreamParser();
                RelatedPlanItemNoteApiStreamParser relatedPlanItemNoteApiStreamParser = new RelatedPlanItemNoteApiStreamParser();
                RelatedSongApiStreamParser relatedSongApiStreamParser = new RelatedSongApiStreamParser();
                RelatedArrangementApiStreamParser relatedArrangementApiStreamParser = new RelatedArrangementApiStreamParser();
                RelatedKeyApiStreamParser relatedKeyApiStreamParser = new RelatedKeyApiStreamParser();
                RelatedPlanItemTimeApiStreamParser relatedPlanItemTimeApiStreamParser = new RelatedPlanItemTimeApiStreamParser();
                LayoutApiStreamParser layoutApiStreamParser = new LayoutApiStreamParser();
                // Here the plan item parser receives the Related variants of media, item note,
                // song, arrangement, key and item time. The plans getter passes the full parsers
                // of those kinds instead.
                PlanItemApiStreamParser planItemApiStreamParser = new PlanItemApiStreamParser(relatedPlanItemMediaApiStreamParser,
                        relatedPlanItemNoteApiStreamParser, relatedSongApiStreamParser, relatedArrangementApiStreamParser, relatedKeyApiStreamParser,
                        relatedPlanItemTimeApiStreamParser, layoutApiStreamParser);
                // Used only by the plan position parser on the next line.
                RelatedCategoryPositionApiStreamParser relatedCategoryPositionApiStreamParser = new RelatedCategoryPositionApiStreamParser();
                // Gets new related plan person category and related plan time instances rather
                // than the ones built above. It also gets the Related variants where the plans
                // getter passes the full plan person category, category position and plan time
                // parsers.
                PlanPositionApiStreamParser planPositionApiStreamParser = new PlanPositionApiStreamParser(new RelatedPlanPersonCategoryApiStreamParser(), relatedCategoryPositionApiStreamParser, new RelatedPlanTimeApiStreamParser());
                // Reaches the rest of the graph only through the ministry time split parser.
                TimePreferenceOptionApiStreamParser timePreferenceOptionApiStreamParser = new TimePreferenceOptionApiStreamParser();
                MinistryTimeSplitTeamsAttributesApiStreamParser ministryTimeSplitTeamsAttributesApiStreamParser = new MinistryTimeSplitTeamsAttributesApiStreamParser(relatedPlanPersonCategoryApiStreamParser, timePreferenceOptionApiStreamParser);
                // Receives the same related plan person category instance already used by the
                // category position, schedule and ministry time split parsers.
                PlanTimeApiStreamParser planTimeApiStreamParser = new PlanTimeApiStreamParser(ministryTimeSplitTeamsAttributesApiStreamParser, relatedPlanPersonCategoryApiStreamParser);
                // Draws on eight parsers spanning plan items, positions, plan people and
                // categories, schedules, plan times, plans and service types. It is the only route
                // by which the plan item, plan position and plan time parsers reach the family
                // parser.
                NextUpApiStreamParser nextUpApiStreamParser = new NextUpApiStreamParser(planItemApiStreamParser, planPositionApiStreamParser, planPersonApiStreamParser, planPersonCategoryApiStreamParser, scheduleApiStreamParser, planTimeApiStreamParser, planApiStreamParser, serviceTypeApiStreamParser);
                // The feature, delivery preference, multi-track and stream user parsers take no
                // dependencies and go straight to the family parser.
                FeatureApiStreamParser featureApiStreamParser = new FeatureApiStreamParser();
                NotifiablePreferenceApiStreamParser notifiablePreferenceApiStreamParser = new NotifiablePreferenceApiStreamParser();
                // Wraps the preference parser, which is not passed to the family parser on its
                // own.
                NotifiableApiStreamParser notifiableApiStreamParser = new NotifiableApiStreamParser(notifiablePreferenceApiStreamParser);
                DeliveryPreferenceApiStreamParser deliveryPreferenceApiStreamParser = new DeliveryPreferenceApiStreamParser();
                MultiTracksApiStreamParser multiTracksApiStreamParser = new MultiTracksApiStreamParser();
                StreamUserApiStreamParser streamUserApiStreamParser = new StreamUserApiStreamParser();
                // Twenty-four parsers are handed over. The address, email address and phone number
                // instances appear both here and inside the person parser.
                peopleParser = new GsonPeopleApiParser(personApiStreamParser, scheduleApiStreamParser, blockoutScheduleConflictApiStreamParser,
                        textSettingApiStreamParser, messageApiStreamParser, carrierApiStreamParser, addressApiStreamParser,
                        emailAddressApiStreamParser, phoneNumberApiStreamParser, availableSignupApiStreamParser,
                        blockoutApiStreamParser, personEmailApiStreamParser, emailTemplateApiStreamParser, blockoutDateApiStreamParser,
                        personPhoneNumberApiStreamParser, messageHtmlApiStreamParser, householdMemberApiStreamParser, rehearsalMixConnectedApiStreamParser,
                        nextUpApiStreamParser, featureApiStreamParser, notifiableApiStreamParser, deliveryPreferenceApiStreamParser, multiTracksApiStreamParser, streamUserApiStreamParser);
            }
        }
        return peopleParser;
    }

    /**
     * Builds the plan live events family parser. All twelve event parsers are created without
     * constructor arguments, so unlike the other getters there is no dependency order to keep.
     */
    public PlanLiveEventsParser getPlanLiveEventsParser() {
        synchronized (planLiveEventsLock) {
            if (planLiveEventsParser == null) {
                PlanItemLiveEventApiStreamParser planItemLiveEventApiStreamParser = new PlanItemLiveEventApiStreamParser();
                PlanItemReorderLiveEventApiStreamParser planItemReorderLiveEventApiStreamParser = new PlanItemReorderLiveEventApiStreamParser();
                PlanTimeLiveEventApiStreamParser planTimeLiveEventApiStreamParser = new PlanTimeLiveEventApiStreamParser();
                NeededPositionLiveEventApiStreamParser neededPositionLiveEventApiStreamParser = new NeededPositionLiveEventApiStreamParser();
                PlanPersonLiveEventApiStreamParser planPersonLiveEventApiStreamParser = new PlanPersonLiveEventApiStreamParser();
                PlanPersonStatusLiveEventApiStreamParser planPersonStatusLiveEventApiStreamParser = new PlanPersonStatusLiveEventApiStreamParser();
                PlanNoteLiveEventApiStreamParser planNoteLiveEventApiStreamParser = new PlanNoteLiveEventApiStreamParser();
                PlanItemTimeLiveEventApiStreamParser planItemTimeLiveEventApiStreamParser = new PlanItemTimeLiveEventApiStreamParser();
                AvailableSignupsLiveEventApiStreamParser availableSignupsLiveEventApiStreamParser = new AvailableSignupsLiveEventApiStreamParser();
                PlanLiveEventApiStreamParser planLiveEventApiStreamParser = new PlanLiveEventApiStreamParser();
                ItemAttachmentLiveEventApiStreamParser itemAttachmentLiveEventApiStreamParser = new ItemAttachmentLiveEventApiStreamParser();
                PlanContributionsUpdatedLiveEventApiStreamParser planContributionsUpdatedLiveEventApiStreamParser = new PlanContributionsUpdatedLiveEventApiStreamParser();
                // Arguments follow the construction order above; the family parser receives each
                // of the twelve instances once and nothing else.
                planLiveEventsParser = new GsonPlanLiveEventsApiParser(planItemLiveEventApiStreamParser, planItemReorderLiveEventApiStreamParser, planTimeLiveEventApiStreamParser,
                        neededPositionLiveEventApiStreamParser, planPersonLiveEventApiStreamParser, planPersonStatusLiveEventApiStreamParser,
                        planNoteLiveEventApiStreamParser, planItemTimeLiveEventApiStreamParser, availableSignupsLiveEventApiStreamParser,
                        planLiveEventApiStreamParser, itemAttachmentLiveEventApiStreamParser, planContributionsUpdatedLiveEventApiStreamParser);
            }
        }
        return planLiveEventsParser;
    }

    /**
     * Builds the plans family parser from twenty-two stream parsers. Plan, plan item, plan person,
     * plan time, signup sheet and person parsers are wired before the family parser, since each
     * needs its dependencies already built.
     */
    public PlansParser getPlansParser() {
        synchronized (plansLock) {
            if (plansParser == null) {
                // Same plan parser wiring as in the media, people and songs getters, with fresh
                // instances.
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();
                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();
                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();
                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser, attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser);
                // Unlike the people getter, the plan item parser here receives the full medias,
                // item note, song, arrangement, key and item time parsers.
                MediasApiStreamParser mediasApiStreamParser = new MediasApiStreamParser();
                RelatedPlanItemNoteCategoryApiStreamParser relatedPlanItemNoteCategoryApiStreamParser = new RelatedPlanItemNoteCategoryApiStreamParser();
                // Shared by the plan item parser and the family parser.
                PlanItemNoteApiStreamParser planItemNoteApiStreamParser = new PlanItemNoteApiStreamParser(relatedPlanItemNoteCategoryApiStreamParser);
                SongApiStreamParser songApiStreamParser = new SongApiStreamParser();
                RelatedSongApiStreamParser relatedSongApiStreamParser = new RelatedSongApiStreamParser();
                // Wraps the related song parser. The song, arrangement and key parsers reach the
                // family parser only through the plan item parser.
                ArrangementApiStreamParser arrangementApiStreamParser = new ArrangementApiStreamParser(relatedSongApiStreamParser);
                KeyApiStreamParser keyApiStreamParser = new KeyApiStreamParser();
                RelatedPlanItemApiStreamParser relatedPlanItemApiStreamParser = new RelatedPlanItemApiStreamParser();
                // Shared by the item time, plan person and attendance parsers.
                RelatedPlanTimeApiStreamParser relatedPlanTimeApiStreamParser = new RelatedPlanTimeApiStreamParser();
                LayoutApiStreamParser layoutApiStreamParser = new LayoutApiStreamParser();
                // Reuses the related plan instance that also feeds the plan parser. It is passed
                // both into the plan item parser and directly to the family parser.
                PlanItemTimeApiStreamParser planItemTimeApiStreamParser = new PlanItemTimeApiStreamParser(relatedPlanItemApiStreamParser, relatedPlanTimeApiStreamParser, relatedPlanApiStreamParser);
                PlanItemApiStreamParser planItemApiStreamParser = new PlanItemApiStreamParser(mediasApiStreamParser, planItemNoteApiStreamParser, songApiStreamParser, arrangementApiStreamParser, keyApiStreamParser, planItemTimeApiStreamParser, layoutApiStreamParser);
                PlanNoteCategoryApiStreamParser planNoteCategoryApiStreamParser = new PlanNoteCategoryApiStreamParser();
                // Wraps the note category parser, which does not reach the family parser on its
                // own.
                PlanNoteApiStreamParser planNoteApiStreamParser = new PlanNoteApiStreamParser(planNoteCategoryApiStreamParser);
                // Same category chain as in the organization and people getters. This related plan
                // person category instance also feeds the ministry time split and plan time
                // parsers.
                RelatedPlanPersonCategoryApiStreamParser relatedPlanPersonCategoryApiStreamParser = new RelatedPlanPersonCategoryApiStreamParser();
                CategoryPositionApiStreamParser categoryPositionApiStreamParser = new CategoryPositionApiStreamParser(relatedPlanPersonCategoryApiStreamParser);
                PlanPersonCategoryApiStreamParser planPersonCategoryApiStreamParser = new PlanPersonCategoryApiStreamParser(categoryPositionApiStreamParser, relatedServiceTypeApiStreamParser, relatedPersonApiStreamParser);
                PlanPersonPermissionsApiStreamParser planPersonPermissionsApiStreamParser = new PlanPersonPermissionsApiStreamParser();
                // Same six-argument wiring as in the people getter, using this graph's instances.
                PlanPersonApiStreamParser planPersonApiStreamParser = new PlanPersonApiStreamParser(planPersonCategoryApiStreamParser, relatedPersonApiStreamParser, relatedPlanTimeApiStreamParser, relatedPlanApiStreamParser, relatedServiceTypeApiStreamParser, planPersonPermissionsApiStreamParser);
                TimePreferenceOptionApiStreamParser timePreferenceOptionApiStreamParser = new TimePreferenceOptionApiStreamParser();
                MinistryTimeSplitTeamsAttributesApiStreamParser ministryTimeSplitTeamsAttributesApiStreamParser = new MinistryTimeSplitTeamsAttributesApiStreamParser(relatedPlanPersonCategoryApiStreamParser, timePreferenceOptionApiStreamParser);
                PlanTimeApiStreamParser planTimeApiStreamParser = new PlanTimeApiStreamParser(ministryTimeSplitTeamsAttributesApiStreamParser, relatedPlanPersonCategoryApiStreamParser);
                // Receives the full plan person category, category position and plan time parsers,
                // unlike the people getter.
                PlanPositionApiStreamParser planPositionApiStreamParser = new PlanPositionApiStreamParser(planPersonCategoryApiStreamParser, categoryPositionApiStreamParser, planTimeApiStreamParser);
                // The item order, schedule accept and schedule decline parsers take no
                // dependencies and go straight to the family parser.
                PlanItemOrderApiStreamParser planItemOrderApiStreamParser = new PlanItemOrderApiStreamParser();
                ScheduleAcceptApiStreamParser scheduleAcceptApiStreamParser = new ScheduleAcceptApiStreamParser();
                ScheduleDeclineApiStreamParser scheduleDeclineApiStreamParser = new ScheduleDeclineApiStreamParser();
                // Wraps the plan time parser. It is passed both into the signup sheet parser and
                // directly to the family parser.
                SignupSheetMetadataApiStreamParser signupSheetMetadataApiStreamParser = new SignupSheetMetadataApiStreamParser(planTimeApiStreamParser);
                // Reuses the plan, category position and plan person category instances built
                // above together with the metadata parser.
                SignupSheetApiStreamParser signupSheetApiStreamParser = new SignupSheetApiStreamParser(planApiStreamParser, categoryPositionApiStreamParser, planPersonCategoryApiStreamParser, signupSheetMetadataApiStreamParser);
                // The address through folder parsers exist only to build the person parser, which
                // reaches the family parser only through the team position assignment parser.
                AddressApiStreamParser addressApiStreamParser = new AddressApiStreamParser();
                EmailAddressApiStreamParser emailAddressApiStreamParser = new EmailAddressApiStreamParser();
                PhoneNumberApiStreamParser phoneNumberApiStreamParser = new PhoneNumberApiStreamParser();
                AppApiStreamParser appApiStreamParser = new AppApiStreamParser();
                FolderApiStreamParser folderApiStreamParser = new FolderApiStreamParser();
                PersonApiStreamParser personApiStreamParser = new PersonApiStreamParser(addressApiStreamParser, emailAddressApiStreamParser, phoneNumberApiStreamParser, relatedPersonApiStreamParser, appApiStreamParser, folderApiStreamParser);
                PersonTeamPositionAssignmentApiStreamParser personTeamPositionAssignmentApiStreamParser = new PersonTeamPositionAssignmentApiStreamParser(personApiStreamParser);
                // Shared by the plan email, conflict metadata, plan phone number and attendance
                // parsers.
                RelatedPlanPersonApiStreamParser relatedPlanPersonApiStreamParser = new RelatedPlanPersonApiStreamParser();
                PlanEmailApiStreamParser planEmailApiStreamParser = new PlanEmailApiStreamParser(relatedPersonApiStreamParser, relatedPlanPersonApiStreamParser);
                // Takes no dependencies; this copy is separate from the one built in the
                // organization getter.
                PeopleEmailsApiStreamParser peopleEmailsApiStreamParser = new PeopleEmailsApiStreamParser();
                PlanPersonConflictMetadataApiStreamParser planPersonConflictMetadataApiStreamParser = new PlanPersonConflictMetadataApiStreamParser(relatedPlanApiStreamParser, relatedPlanPersonApiStreamParser);
                PlanPhoneNumberApiStreamParser planPhoneNumberApiStreamParser = new PlanPhoneNumberApiStreamParser(relatedPersonApiStreamParser, relatedPlanPersonApiStreamParser);
                AttendanceApiStreamParser attendanceApiStreamParser = new AttendanceApiStreamParser(relatedPlanTimeApiStreamParser, relatedPlanPersonApiStreamParser);
                // The team member phone number and plan live parsers take no dependencies and go
                // straight to the family parser.
                TeamMemberPhoneNumberApiStreamParser teamMemberPhoneNumberApiStreamParser = new TeamMemberPhoneNumberApiStreamParser();
                PlanLiveApiStreamParser planLiveApiStreamParser = new PlanLiveApiStreamParser();
                // Twenty-two parsers are handed over. The song, arrangement, key, person and
                // category parsers are reachable only through the parsers that wrap them.
                plansParser = new GsonPlansApiParser(planApiStreamParser, planItemApiStreamParser, planItemNoteApiStreamParser,
                        planNoteApiStreamParser, planPersonApiStreamParser, ministryTimeSplitTeamsAttributesApiStreamParser,
                        planTimeApiStreamParser, planPositionApiStreamParser, planItemTimeApiStreamParser, planItemOrderApiStreamParser,
                        scheduleAcceptApiStreamParser, scheduleDeclineApiStreamParser, signupSheetApiStreamParser, signupSheetMetadataApiStreamParser,
                        personTeamPositionAssignmentApiStreamParser, planEmailApiStreamParser, peopleEmailsApiStreamParser, planPersonConflictMetadataApiStreamParser,
                        planPhoneNumberApiStreamParser, attendanceApiStreamParser, teamMemberPhoneNumberApiStreamParser, planLiveApiStreamParser);
            }
        }
        return plansParser;
    }

    /**
     * Builds the shared family parser for attachments, tags, skips and files. It has the smallest
     * dependency graph apart from the live-event one.
     */
    public SharedParser getSharedParser() {
        synchronized (sharedLock) {
            if (sharedParser == null) {
                // The attachment parser combines the attachable and attachment type parsers;
                // neither of those is passed to the family parser directly.
                AttachableApiStreamParser attachableApiStreamParser = new AttachableApiStreamParser();
                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();
                AttachmentApiStreamParser attachmentApiStreamParser = new AttachmentApiStreamParser(attachableApiStreamParser, attachmentTypeApiStreamParser);
                // Tag chain: the related tag group parser feeds the tag parser, which feeds the
                // tag group parser. Tag and tag group both also go to the family parser.
                RelatedTagGroupApiStreamParser relatedTagGroupApiStreamParser = new RelatedTagGroupApiStreamParser();
                TagApiStreamParser tagApiStreamParser = new TagApiStreamParser(relatedTagGroupApiStreamParser);
                TagGroupApiStreamParser tagGroupApiStreamParser = new TagGroupApiStreamParser(tagApiStreamParser);
                // Shared by the attachment activity and skipped attachment parsers.
                RelatedAttachmentApiStreamParser relatedAttachmentApiStreamParser = new RelatedAttachmentApiStreamParser();
                AttachmentActivityApiStreamParser attachmentActivityApiStreamParser = new AttachmentActivityApiStreamParser(relatedAttachmentApiStreamParser);
                // The last-played, tag assignment and skip parsers take no dependencies and are
                // passed straight to the family parser, as is the files parser below.
                AttachmentLastPlayedApiStreamParser attachmentLastPlayedApiStreamParser = new AttachmentLastPlayedApiStreamParser();
                TagAssignmentApiStreamParser tagAssignmentApiStreamParser = new TagAssignmentApiStreamParser();
                SkipApiStreamParser skipApiStreamParser = new SkipApiStreamParser();
                // Used only inside the skipped attachment parser.
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                SkippedAttachmentApiStreamParser skippedAttachmentApiStreamParser = new SkippedAttachmentApiStreamParser(relatedPersonApiStreamParser, relatedAttachmentApiStreamParser);
                FilesApiStreamParser filesApiStreamParser = new FilesApiStreamParser();
                // Nine parsers are handed over; the dependency-only parsers built above reach it
                // only through the parsers that wrap them.
                sharedParser = new GsonSharedApiParser(attachmentApiStreamParser, tagApiStreamParser, tagGroupApiStreamParser, attachmentActivityApiStreamParser, attachmentLastPlayedApiStreamParser, tagAssignmentApiStreamParser, skipApiStreamParser, skippedAttachmentApiStreamParser, filesApiStreamParser);
            }
        }
        return sharedParser;
    }


    /**
     * Builds the songs family parser. Song schedules need plan and service type parsers, so those
     * are wired first even though the family parser never receives them directly.
     */
    public SongsParser getSongsParser() {
        synchronized (songsLock) {
            if (songsParser == null) {
                // These service type and plan parsers exist only for the song schedule parser;
                // neither is passed to the family parser.
                RegularServiceTimesApiStreamParser regularServiceTimesApiStreamParser = new RegularServiceTimesApiStreamParser();
                RelatedServiceTypeApiStreamParser relatedServiceTypeApiStreamParser = new RelatedServiceTypeApiStreamParser();
                ServiceTypeApiStreamParser serviceTypeApiStreamParser = new ServiceTypeApiStreamParser(regularServiceTimesApiStreamParser, relatedServiceTypeApiStreamParser);
                RelatedPlanApiStreamParser relatedPlanApiStreamParser = new RelatedPlanApiStreamParser();
                AttachmentTypeApiStreamParser attachmentTypeApiStreamParser = new AttachmentTypeApiStreamParser();
                SeriesApiStreamParser seriesApiStreamParser = new SeriesApiStreamParser();
                RelatedPersonApiStreamParser relatedPersonApiStreamParser = new RelatedPersonApiStreamParser();
                PlanApiStreamParser planApiStreamParser = new PlanApiStreamParser(relatedServiceTypeApiStreamParser, relatedPlanApiStreamParser, attachmentTypeApiStreamParser, seriesApiStreamParser, relatedPersonApiStreamParser);

                // Takes no dependencies and is passed straight to the family parser.
                SongApiStreamParser songApiStreamParser = new SongApiStreamParser();
                RelatedSongApiStreamParser relatedSongApiStreamParser = new RelatedSongApiStreamParser();
                // The arrangement and key instances are shared by the song schedule parser and the
                // family parser.
                ArrangementApiStreamParser arrangementApiStreamParser = new ArrangementApiStreamParser(relatedSongApiStreamParser);
                KeyApiStreamParser keyApiStreamParser = new KeyApiStreamParser();
                // Combines the service type, plan, arrangement and key parsers built above.
                SongScheduleApiStreamParser songScheduleApiStreamParser = new SongScheduleApiStreamParser(serviceTypeApiStreamParser, planApiStreamParser, arrangementApiStreamParser, keyApiStreamParser);

                // The community song and purchase parsers take no dependencies and go straight to
                // the family parser.
                CommunitySongApiStreamParser communitySongApiStreamParser = new CommunitySongApiStreamParser();
                PraiseChartsPurchaseApiStreamParser praiseChartsPurchaseApiStreamParser = new PraiseChartsPurchaseApiStreamParser();

                // The rehearsal mix and recent arrangement parsers take no dependencies and go
                // straight to the family parser.
                RehearsalMixSearchResultApiStreamParser rehearsalMixSearchResultApiStreamParser = new RehearsalMixSearchResultApiStreamParser();
                RehearsalMixSongApiStreamParser rehearsalMixSongApiStreamParser = new RehearsalMixSongApiStreamParser();
                RecentArrangementApiStreamParser recentArrangementApiStreamParser = new RecentArrangementApiStreamParser();

                // Nine parsers are handed over; the service type, plan and related song parsers
                // reach it only through the parsers that wrap them.
                songsParser = new GsonSongsApiParser(songApiStreamParser, arrangementApiStreamParser, keyApiStreamParser, songScheduleApiStreamParser, communitySongApiStreamParser, praiseChartsPurchaseApiStreamParser, rehearsalMixSearchResultApiStreamParser, rehearsalMixSongApiStreamParser, recentArrangementApiStreamParser);
            }
        }
        return songsParser;
    }

}
