/*
 * Turns user-preference service objects into DTOs by copying each field and reformatting the two
 * timestamps. The list method reads the date-format preference once from the date-time utility and
 * reuses it for every element, keeping the input order.
 */
package com.galrivio.dd.preference.service;

import com.galrivio.dd.preference.dto.DDUserPreferencesDTO;
import com.galrivio.dd.preference.service.object.DDUserPreferences;
import com.galrivio.dd.util.DDDateTimeConverterUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.InvalidAttributeValueException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DDDTOConverterService {

	@Autowired
	DDDateTimeConverterUtil dateTimeConverterUtil;

	/**
	 * An empty input gives an empty list. A conversion failure on any element throws and aborts
	 * the whole list.
	 */
	public List<DDUserPreferencesDTO> convertUserPreferenceToDto(List<DDUserPreferences> allUserPreferences)
			throws InvalidAttributeValueException {
		List<DDUserPreferencesDTO> allUserPreferenceList = new ArrayList<>();
		Iterator<DDUserPreferences> itr = allUserPreferences.iterator();
		String userDatePreferences = dateTimeConverterUtil.getUserPreferences();
		while (itr.hasNext()) {
			allUserPreferenceList.add(convertPreferenceObjectToPreferenceDto(itr.next(), userDatePreferences));
		}
		return allUserPreferenceList;
	}

	/**
	 * Plain fields, including the preferences payload, are passed across unchanged, and only the
	 * two timestamps are converted.
	 */
	public DDUserPreferencesDTO convertPreferenceObjectToPreferenceDto(DDUserPreferences userPreference,
			String userDatePreferences) throws InvalidAttributeValueException {
		DDUserPreferencesDTO userPreferenceDto = new DDUserPreferencesDTO();

		userPreferenceDto.setId(userPreference.getId());
		userPreferenceDto.setPreferences(userPreference.getPreferences());
		userPreferenceDto.setUserId(userPreference.getUserId());
		userPreferenceDto.setIsDeleted(userPreference.getIsDeleted());
		userPreferenceDto.setEnabled(userPreference.getEnabled());
		userPreferenceDto.setCreatedBy(userPreference.getCreatedBy());
		// The timestamp's toString() text is what gets converted, so a null createdAt or updatedAt
		// throws NullPointerException here.
		userPreferenceDto.setCreatedAt(dateTimeConverterUtil.convertDateAndTime(userPreference.getCreatedAt().toString(), userDatePreferences));
		userPreferenceDto.setUpdatedBy(userPreference.getUpdatedBy());
		userPreferenceDto.setUpdatedAt(dateTimeConverterUtil.convertDateAndTime(userPreference.getUpdatedAt().toString(), userDatePreferences));

		return userPreferenceDto;
	}

}
