/*
 * Reads and writes SignupSheet resources. On reading, attributes fill in the sheet, and the plan,
 * team_position and team relationships become id fields. attachContainer appends
 * signup_sheet_metadata entries, and attachIncluded fills entries with matching ids from included
 * SignupSheetMetadata objects. On writing, addAttributes emits the text attributes plus a to-one
 * relationship for each related id that is not -1.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.google.gson.JsonObject;

import com.elrinix.pco.models.JsonApiDotOrgAware;
import com.elrinix.pco.models.ModelContainer;
import com.elrinix.pco.models.organization.CategoryPosition;
import com.elrinix.pco.models.organization.CategoryPositions;
import com.elrinix.pco.models.organization.PlanPersonCategories;
import com.elrinix.pco.models.organization.PlanPersonCategory;
import com.elrinix.pco.models.plans.Plan;
import com.elrinix.pco.models.plans.Plans;
import com.elrinix.pco.models.plans.SignupSheet;
import com.elrinix.pco.models.plans.SignupSheetMetadata;
import com.elrinix.pco.models.plans.SignupSheetMetadatas;
import com.elrinix.pco.models.plans.SignupSheets;
import com.elrinix.pco.parsing.gson.BaseStreamParser;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Parses SignupSheet objects so that the the singular SignupSheet
 * goes into SignupSheets
 */

public class SignupSheetApiStreamParser extends BaseApiStreamParser<SignupSheet, SignupSheets> {

    /**
     * The TeamPosition type maps to CategoryPosition and the Team type to PlanPersonCategory, so
     * the sheet stores these as a category position id and a category id.
     */
    public SignupSheetApiStreamParser(ApiParser<Plan, Plans> planApiDotOrgParser,
 									  ApiParser<CategoryPosition, CategoryPositions> teamPositionApiDotOrgParser,
                                      ApiParser<PlanPersonCategory, PlanPersonCategories> teamApiDotOrgParser,
                                      ApiParser<SignupSheetMetadata, SignupSheetMetadatas> signupSheetMetadataApiDotOrgParser) {
        super(SignupSheet.class, SignupSheets.class);
        registerParser("Plan", "plan", false, planApiDotOrgParser);
        registerParser("TeamPosition", "team_position", false, teamPositionApiDotOrgParser);
        registerParser("Team", "team", false, teamApiDotOrgParser);
        // This is the only relationship flagged true, and the only one handled in attachContainer.
        registerParser("SignupSheetMetadata", "signup_sheet_metadata", true, signupSheetMetadataApiDotOrgParser);
    }

    /**
     * Each cast assumes the parser registered for that relationship produced the matching model,
     * and names not listed are ignored.
     */
    @Override
    protected void linkRelated(String relName, JsonApiDotOrgAware included, SignupSheet signupSheet) {
        if ("plan".equals(relName)) {
            signupSheet.setPlanId(((Plan) included).getId());
        } else if ("team_position".equals(relName)) {
            signupSheet.setCategoryPositionId(((CategoryPosition) included).getId());
        } else if ("team".equals(relName)) {
            signupSheet.setCategoryId(((PlanPersonCategory)included).getId());
        }
    }

    /**
     * Appends the container's items to the sheet's existing metadata list without replacing it.
     */
    @Override
    protected void attachContainer(String relName, ModelContainer models, SignupSheet signupSheet) {
        if ("signup_sheet_metadata".equals(relName)) {
            signupSheet.getSignupSheetMetadataList().addAll(models.getDataItemList());
        }
    }

    // Include signup_sheet_metadata
    @Override
    protected void attachIncluded(JsonApiDotOrgAware included, SignupSheet signupSheet) {
        // Copies every included SignupSheetMetadata into each list entry with a matching id. An
        // included item with no matching entry is dropped.
        if (included instanceof SignupSheetMetadata) {
            for (SignupSheetMetadata md: signupSheet.getSignupSheetMetadataList()) {
                if (md.idMatches(included)) {
                    md.copyFrom((SignupSheetMetadata) included);
                }
            }
        }
    }

    @Override
    protected void parseAttribute(String attrName, JsonReader reader, SignupSheet signupSheet) throws IOException {
        if (attrName.equals("display_times")) {
            signupSheet.setDisplayTimes(BaseStreamParser.readString(reader));
        } else if (attrName.equals("group_key")) {
            signupSheet.setGroupKey(BaseStreamParser.readString(reader));
        } else if (attrName.equals("position_name")) {
            signupSheet.setPositionName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("sort_date")) {
            signupSheet.setSortDate(BaseStreamParser.readString(reader));
        } else if (attrName.equals("sort_index")) {
            // sort_index is the only attribute read as an int.
            signupSheet.setSortIndex(BaseStreamParser.readInt(reader));
        } else if (attrName.equals("team_name")) {
            // team_name is stored as the category name.
            signupSheet.setCategoryName(BaseStreamParser.readString(reader));
        } else if (attrName.equals("title")) {
            signupSheet.setTitle(BaseStreamParser.readString(reader));
        } else {
            // Unknown attributes are consumed and discarded so the reader stays aligned.
            BaseStreamParser.skipValue(reader, attrName);
        }
    }
    
    @Override
    protected void addAttributes(JsonObject writer, SignupSheet modelInstance) {
        // The attributes object must already exist in writer, because getAsJsonObject is used
        // without a null check. Gson writes null values as JSON null.
        JsonObject attributesNode = writer.getAsJsonObject("attributes");
        attributesNode.addProperty("display_times", modelInstance.getDisplayTimes());

        attributesNode.addProperty("group_key", modelInstance.getGroupKey());

        attributesNode.addProperty("position_name", modelInstance.getPositionName());

        attributesNode.addProperty("sort_date", modelInstance.getSortDate());

        // The category name goes back out under team_name, mirroring parseAttribute.
        attributesNode.addProperty("team_name", modelInstance.getCategoryName());

        attributesNode.addProperty("title", modelInstance.getTitle());

        // -1 marks an unset id. A set id such as 42 becomes a to-one plan relationship with id
        // "42", while -1 omits the relationship.
        if (modelInstance.getPlanId() != -1) {
            addToOneRelationship(writer, "plan", "Plan", Integer.toString(modelInstance.getPlanId()));
        }

        if (modelInstance.getCategoryPositionId() != -1) {
            addToOneRelationship(writer, "team_position", "TeamPosition", Integer.toString(modelInstance.getCategoryPositionId()));
        }

        // The same -1 rule applies to the team, which is sent with type Team.
        if (modelInstance.getCategoryId() != -1) {
            addToOneRelationship(writer, "team", "Team", Integer.toString(modelInstance.getCategoryId()));
        }
    }

}
