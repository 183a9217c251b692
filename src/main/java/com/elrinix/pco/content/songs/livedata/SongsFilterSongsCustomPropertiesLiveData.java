/*
 * Builds the song custom fields for one filter id with their options marked to match the saved
 * songs filter. On the executor it reads the fields, prepends synthetic Any and None options to
 * each, and marks Any, None, or the options listed in the filter's song custom field. Changes to
 * custom fields, options or songs filters each trigger a full rebuild.
 */
package com.elrinix.pco.content.songs.livedata;

import android.content.Context;

import com.elrinix.pco.content.BaseContentLiveData;
import com.elrinix.pco.content.PCOContentProvider;
import com.elrinix.pco.content.properties.CustomFieldsDataHelper;
import com.elrinix.pco.content.songs.SongsDataHelper;
import com.elrinix.pco.models.filters.FilterCustomField;
import com.elrinix.pco.models.filters.FilterCustomProperty;
import com.elrinix.pco.models.properties.CustomField;
import com.elrinix.pco.models.properties.Option;
import com.elrinix.pco.models.songs.SongsFilter;

import java.util.List;

public class SongsFilterSongsCustomPropertiesLiveData extends BaseContentLiveData<List<CustomField>> {

	private CustomFieldsDataHelper customFieldsDataHelper;
	private SongsDataHelper songsDataHelper;
	int filterId;

	public SongsFilterSongsCustomPropertiesLiveData(Context context, int filterId, CustomFieldsDataHelper customFieldsDataHelper, SongsDataHelper songsDataHelper) {
		super(context);
		this.filterId = filterId;
		this.customFieldsDataHelper = customFieldsDataHelper;
		this.songsDataHelper = songsDataHelper;

	}

	@Override
	protected void refreshData() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The "song" item type selects song fields, and the filter lookup below uses the
				// songs side of the filter to match.
				List<CustomField> customFields = customFieldsDataHelper.getCustomFields(filterId, "song", true, context);
				// A null or empty list is posted as is, without reading the filter.
				if (customFields != null && customFields.size() > 0) {
					SongsFilter filter = songsDataHelper.getSongsFilter(filterId, context);
					for (CustomField customField : customFields) {
						Option noneSongsOption = Option.createNoneOption(customField.getId(), customField.getItemType());
						Option anySongsOption = Option.createAnyOption(customField.getId(), customField.getItemType());
						// Adding None then Any at index 0 puts Any first and None second, so
						// options [X, Y] become [Any, None, X, Y].
						customField.getOptions().add(0, noneSongsOption);
						customField.getOptions().add(0, anySongsOption);
						// Without a saved filter the synthetic options are still added, but
						// nothing is marked selected.
						if (filter != null) {
							FilterCustomField filterCustomField = filter.findSongsCustomFieldById(customField.getId());
							if (filterCustomField != null) {
								// Any takes precedence over None, and either one skips marking the
								// individual options.
								if (filterCustomField.isPropertySelectedAny()) {
									anySongsOption.setSelected(true);
								} else if (filterCustomField.isPropertySelectedNone()) {
									noneSongsOption.setSelected(true);
								} else if (filterCustomField.getSelectedCustomProperties() != null) {
									// Each selected property marks every option with the same id;
									// a property whose id matches no option has no effect.
									for (FilterCustomProperty filterProperty : filterCustomField.getSelectedCustomProperties()) {
										for (Option option : customField.getOptions()) {
											if (option.getId() == filterProperty.getId()) {
												option.setSelected(true);
											}
										}
									}
								}
							}
						}
					}
				}

				postValueAsync(customFields);
			}
		});
	}

	@Override
	protected void registerObserver() {
		// One observer serves all three URIs with descendant notifications on.
		context.getContentResolver().registerContentObserver(
				PCOContentProvider.CustomFields.CONTENT_URI,
				true,
				observer
		);
		context.getContentResolver().registerContentObserver(
				PCOContentProvider.Options.CONTENT_URI,
				true,
				observer
		);
		context.getContentResolver().registerContentObserver(
				PCOContentProvider.SongsFilters.CONTENT_URI,
				true,
				observer
		);
	}

	@Override
	protected void cancelRefresh() {
		context.getContentResolver().unregisterContentObserver(observer);
	}

}
