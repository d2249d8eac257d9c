/*
 * Field-name strings shared by classes of this package; MOMCNytProductionOutputContext lists five
 * of them (layout desk, sender, rights, product name, platform) as the fields whose values it
 * keeps in its sticky cache.
 */
package com.dalnefen.merlin.client.outputui.production.nyt;

/**
 * Private constants collaborated on by several classes of this package.
 *
 */
interface MOMCNytFieldConstants {

	/**
	 * Callers match fields by these string values, so changing a value addresses a different field
	 * while renaming a constant does not.
	 */
	public static final String NYT_PLATFORM_FIELD = "zone";
	public static final String NYT_RIGHTS_FIELD = "edition";
	public static final String NYT_SENDER_FIELD = "article_name";
	public static final String NYT_PAGE_FIELD = "page_name";
	public static final String NYT_LAYOUTDESK_FIELD = "layout_desk";
	public static final String NYT_PUBDATE_FIELD = "pub_date";
	public static final String NYT_CAPTION_FIELD = "pub_caption";
	public static final String NYT_SLUG_FIELD = "imagename";
	public static final String NYT_CUSTOM1_FIELD = "custom1";
	public static final String NYT_CUSTOM2_FIELD = "custom2";
	public static final String NYT_CUSTOM3_FIELD = "custom3";
	public static final String NYT_CUSTOM4_FIELD = "custom4";
	public static final String NYT_PRODUCTNAME_FIELD = "productname";

}
