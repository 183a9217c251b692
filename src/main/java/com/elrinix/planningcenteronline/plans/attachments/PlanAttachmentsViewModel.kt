/*
 * Caches one LiveData for each kind of data an attachments screen uses: the organization, the
 * service type, the plan, two attachment lists for a linked object, and the attachment containers
 * built from a plan's items. Each getter builds its LiveData on the first call from the given ids
 * and data helpers, then returns that same instance on every later call. Arguments passed after
 * the first call are ignored, so one instance serves one set of ids. Because the getters never
 * replace an instance, observers that subscribe again get the same source.
 */
package com.elrinix.planningcenteronline.plans.attachments

import android.app.Application
import androidx.lifecycle.LiveData
import com.elrinix.pco.content.attachments.AttachmentsDataHelper
import com.elrinix.pco.content.attachments.livedata.AttachmentsLiveData
import com.elrinix.pco.content.organization.OrganizationDataHelper
import com.elrinix.pco.content.organization.ServiceTypesDataHelper
import com.elrinix.pco.content.organization.livedata.OrganizationLiveData
import com.elrinix.pco.content.organization.livedata.ServiceTypeLiveData
import com.elrinix.pco.content.plans.PlanItemsDataHelper
import com.elrinix.pco.content.plans.PlansDataHelper
import com.elrinix.pco.content.plans.SeriesDataHelper
import com.elrinix.pco.content.plans.livedata.PlanItemsAttachmentsLiveData
import com.elrinix.pco.content.plans.livedata.PlanLiveData
import com.elrinix.pco.models.Attachment
import com.elrinix.pco.models.AttachmentContainer
import com.elrinix.pco.models.organization.Organization
import com.elrinix.pco.models.organization.ServiceType
import com.elrinix.pco.models.plans.Plan
import com.elrinix.planningcenteronline.application.BaseViewModel

class PlanAttachmentsViewModel(application: Application) : BaseViewModel(application) {

    private var attachmentsLiveData: LiveData<List<Attachment>>? = null
    /**
     * Built from the same kind of arguments as attachmentsLiveData, but filled only by its own
     * getter, so the two lists can follow different linked objects.
     */
    private var linkedAttachmentsLiveData: LiveData<List<Attachment>>? = null
    /**
     * Containers that combine a plan's items with their attachments, produced by
     * PlanItemsAttachmentsLiveData.
     */
    private var attachmentContainersLiveData: LiveData<List<AttachmentContainer>>? = null
    private var planLiveData: LiveData<Plan>? = null
    private var serviceTypeLiveData: LiveData<ServiceType>? = null
    private var organizationLiveData: LiveData<Organization>? = null

    fun getOrganizationLiveData(organizationId: Int,
                                organizationDataHelper: OrganizationDataHelper): LiveData<Organization> {
        // Example: calling with organizationId 5 and then 7 returns the organization 5 LiveData
        // both times.
        if (organizationLiveData == null) {
            organizationLiveData = OrganizationLiveData(getApplication<Application>(), organizationId, organizationDataHelper)
        }
        return organizationLiveData!!
    }

    fun getLinkedAttachmentsLiveData(linkedObjectId: Int, linkedObjectType: String,
                                     attachmentsDataHelper: AttachmentsDataHelper): LiveData<List<Attachment>> {
        // Separate from attachmentsLiveData: calling getAttachmentsLiveData first does not fill
        // this field, so each getter creates its own AttachmentsLiveData, even for the same id and
        // type.
        if (linkedAttachmentsLiveData == null) {
            linkedAttachmentsLiveData = AttachmentsLiveData(getApplication<Application>(), linkedObjectId, linkedObjectType, attachmentsDataHelper)
        }
        return linkedAttachmentsLiveData!!
    }

    fun getAttachmentContainersLiveData(planId: Int, planItemsDataHelper: PlanItemsDataHelper,
                                        attachmentsDataHelper: AttachmentsDataHelper): LiveData<List<AttachmentContainer>> {
        // Only the planId and helpers from the first call are used. Helpers passed later are
        // discarded.
        if (attachmentContainersLiveData == null) {
            attachmentContainersLiveData = PlanItemsAttachmentsLiveData(getApplication<Application>(), planId, planItemsDataHelper, attachmentsDataHelper)
        }
        return attachmentContainersLiveData!!
    }

    fun getPlanLiveData(planId: Int,
                        plansDataHelper: PlansDataHelper,
                        seriesDataHelper: SeriesDataHelper): LiveData<Plan> {
        // This cache belongs to this view model alone. PlanSectionNavigationViewModel builds and
        // keeps its own PlanLiveData for the same plan.
        if (planLiveData == null) {
            planLiveData = PlanLiveData(getApplication<Application>(), planId, plansDataHelper, seriesDataHelper)
        }
        return planLiveData!!
    }


    fun getAttachmentsLiveData(linkedObjectId: Int, linkedObjectType: String,
                               attachmentsDataHelper: AttachmentsDataHelper): LiveData<List<Attachment>> {
        if (attachmentsLiveData == null) {
            // Same once-only creation as the linked-attachments getter, but stored in its own
            // field.
            attachmentsLiveData = AttachmentsLiveData(getApplication<Application>(), linkedObjectId, linkedObjectType, attachmentsDataHelper)
        }
        return attachmentsLiveData!!
    }

    fun getServiceTypeLiveData(serviceTypeId: Int,
                               serviceTypesDataHelper: ServiceTypesDataHelper): LiveData<ServiceType> {
        // Once created, this keeps following the first serviceTypeId, even if a caller later
        // passes another one.
        if (serviceTypeLiveData == null) {
            serviceTypeLiveData = ServiceTypeLiveData(getApplication<Application>(), serviceTypeId, serviceTypesDataHelper)
        }
        return serviceTypeLiveData!!
    }
}
