/*
 * Binds the views of FileDetailsSummaryFragment's layout to its fields by id within the given root
 * view, after the base class binding has run. Every lookup is required: a missing id makes the
 * constructor fail with the field name in the message, so the layout and the fields must stay in
 * step.
 */
package com.elrinix.planningcenteronline.attachments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.elrinix.PlanningCenter.R;
import com.elrinix.planningcenteronline.fragments.PlanningCenterOnlineBaseFragment_ViewBinding;

public class FileDetailsSummaryFragment_ViewBinding extends PlanningCenterOnlineBaseFragment_ViewBinding {
    private FileDetailsSummaryFragment target;

    public FileDetailsSummaryFragment_ViewBinding(FileDetailsSummaryFragment target, View source) {
        // The base binding runs first, so inherited fields are set before this fragment's own.
        super(target, source);

        this.target = target;

        // Section containers are looked up as plain views; only the fields read as text are
        // checked against a type.
        target.fileDetailsLinkSection = Utils.findRequiredView(source, R.id.file_details_link_section, "field 'fileDetailsLinkSection'");
        target.linkEditText = Utils.findRequiredViewAsType(source, R.id.link_edit_text, "field 'linkEditText'", EditText.class);
        target.linkNameEditText = Utils.findRequiredViewAsType(source, R.id.link_name_edit_text, "field 'linkNameEditText'", EditText.class);
        target.fileDetailsFileSection = Utils.findRequiredView(source, R.id.file_details_file_section, "field 'fileDetailsFileSection'");
        target.fileNameEditText = Utils.findRequiredViewAsType(source, R.id.file_name_edit_text, "field 'fileNameEditText'", EditText.class);
        target.fileExtensionSeparator = Utils.findRequiredView(source, R.id.file_extension_separator, "field 'fileExtensionSeparator'");
        // The extension is bound as a TextView, not an EditText like the name field next to it.
        target.fileExtensionEditText = Utils.findRequiredViewAsType(source, R.id.file_extension_edit_text, "field 'fileExtensionEditText'", TextView.class);
        target.fileDetailsAttachToSection = Utils.findRequiredView(source, R.id.file_details_attach_to_section, "field 'fileDetailsAttachToSection'");
        target.attachToType = Utils.findRequiredViewAsType(source, R.id.attach_to_type, "field 'attachToType'", TextView.class);
        target.attachToName = Utils.findRequiredViewAsType(source, R.id.attach_to_name, "field 'attachToName'", TextView.class);
        // Each sub type level is bound as a section container plus its own text view.
        target.subTypeSection = Utils.findRequiredView(source, R.id.sub_type_section, "field 'subTypeSection'");
        target.attachToSubType = Utils.findRequiredViewAsType(source, R.id.attach_to_sub_type, "field 'attachToSubType'", TextView.class);
        target.subSubTypeSection = Utils.findRequiredView(source, R.id.sub_sub_type_section, "field 'subSubTypeSection'");
        target.attachToSubSubType = Utils.findRequiredViewAsType(source, R.id.attach_to_sub_sub_type, "field 'attachToSubSubType'", TextView.class);
    }
}
