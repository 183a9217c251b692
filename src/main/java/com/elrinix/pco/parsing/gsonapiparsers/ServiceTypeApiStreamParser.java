/*
 * Reads ServiceType resources, filling in attributes, a parent folder id and a list of regular
 * service times. In attachContainer, the time_preference_options relationship appends
 * RegularServiceTime entries to the service type. attachIncluded then fills entries already in
 * that list from included RegularServiceTime resources. The parent relationship is reduced to a
 * parent id.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.RegularServiceTime;
import com.elrinix.pco.models.organization.RegularServiceTimes;
import com.elrinix.pco.models.organization.ServiceType;
import com.elrinix.pco.models.organization.ServiceTypes;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Parses ServiceType objects so that the the singular ServiceType
 * goes into ServiceTypes
 */

public class ServiceTypeApiStreamParser extends BaseApiStreamParser<ServiceType, ServiceTypes> {

    /**
     * The folder parser is typed for ServiceType, so a parent Folder is parsed as a ServiceType,
     * and linkRelated reads its id from that object.
     */
    public ServiceTypeApiStreamParser(
            ApiParser<RegularServiceTime, RegularServiceTimes> timePreferenceOptionApiDotOrgParser,
            ApiParser<ServiceType, ServiceTypes> folderApiDotOrgParser) {
        super(ServiceType.class, ServiceTypes.class);
        registerParser("TimePreferenceOption", "time_preference_options", true, timePreferenceOptionApiDotOrgParser);
        registerParser("Folder", "parent", false, folderApiDotOrgParser);
    }

    /**
     * Copies an included RegularServiceTime into every list entry whose id matches, and stamps
     * that entry with this service type's id. An included time with no matching entry changes
     * nothing, and other included types are ignored.
     */
    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, ServiceType serviceType) {
        if (included instanceof RegularServiceTime) {
            for (RegularServiceTime rTime : serviceType.getRegularServiceTimes()) {
                if (rTime.idMatches(included)) {
                    rTime.copyFrom((RegularServiceTime) included);
                    rTime.setServiceTypeId(serviceType.getId());
                }
            }
        }
    }

    @Override
    protected void linkRelated(String relName, JsonApiDotOrgAware included, ServiceType serviceType) {
        // parent is the only relationship used here. The cast assumes the Folder parser returned a
        // ServiceType.
        if ("parent".equals(relName)) {
            serviceType.setParentId(((ServiceType)included).getId());
        }
    }

    /**
     * Appends rather than replaces, so entries already in the list are kept.
     */
    @Override
    protected void attachContainer(String relName, ModelContainer models, ServiceType serviceType) {
        if ("time_preference_options".equals(relName)) {
            serviceType.getRegularServiceTimes().addAll(models.getDataItemList());
        }
    }

    @Override
    protected void parseAttribute(String attrName, JsonReader reader, ServiceType serviceType) throws IOException {

        if (attrName.equals("name")) {
            serviceType.setName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("sequence")) {
            serviceType.setSequence(BaseStreamParser.readInt(reader));
        } else if (attrName.equals("permissions")) {
            serviceType.setPermissions(BaseStreamParser.readString(reader));
        } else if (attrName.equals("container")) {
            serviceType.setContainer(BaseStreamParser.readString(reader));
        } else if (attrName.equalsIgnoreCase("attachment_types_enabled")) {
            // attachment_types_enabled and frequency match in any letter case, while the other
            // names must match exactly.
            serviceType.setAttachmentTypesEnabled(BaseStreamParser.readBoolean(reader));
        } else if (attrName.equalsIgnoreCase("frequency")){
            serviceType.setFrequency(BaseStreamParser.readString(reader));
        } else {
            BaseStreamParser.skipValue(reader, attrName);
        }
    }
}
