package com.dravodex.pelbenor.lib.core.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Ads show only when the description's ads name both a provider and an ad unit. */
public class AppDescriptionAdsTest {

	@Test
	public void adsWithoutAProviderOrAnAdUnitAreNone() throws Exception {
		assertFalse(AppDescriptionAds.safeParse(new JSONObject("{\"parameters\": {\"ad_unit_id_android\": \"u-1\"}}")).hasAds());
		assertFalse(AppDescriptionAds.safeParse(new JSONObject("{\"provider\": \"p\", \"parameters\": {}}")).hasAds());
		assertTrue(AppDescriptionAds.safeParse(new JSONObject("{\"provider\": \"p\", \"parameters\": {\"ad_unit_id_android\": \"u-1\"}}")).hasAds());
	}
}
