/*
 * Declares how the plan templates of one service type are read, directly or through a Loader, and
 * saved for that service type; PlanTemplatesLoader calls getPlanTemplates from its background
 * load.
 */
package com.elrinix.pco.content.organization;

import android.content.Context;

import com.elrinix.pco.models.organization.PlanTemplate;

import java.util.List;

import androidx.loader.content.Loader;

public interface PlanTemplatesDataHelper {
    Loader<List<PlanTemplate>> getPlanTemplatesAsync(int serviceTypeId, Context context);
    List<PlanTemplate> getPlanTemplates(int serviceTypeId, Context context);
    void savePlanTemplates(List<PlanTemplate> planTemplates, int serviceTypeId, Context context);
}
