package com.galrivio.dd.service;

import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class ValidationComponent {
	
	/**
	 * This function check the refreshing timer entered by the user is valid or not.
	 *
	 * @return (return true if successful, else false).
	 */
	public boolean validateRefreshingTimer(String timer) {

		// Only ASCII digits pass. "30" is valid, "3.5" is not, and "" is not because at least
		// one digit is required. A null timer throws.
		Pattern pattern = Pattern.compile(".*[^0-9].*");
		// Using the said pattern match the timer. If not empty and not match then return true.
		return !timer.isEmpty() && !pattern.matcher(timer).matches();
	}

}
