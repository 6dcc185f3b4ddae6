/*
 * Holds attribute tables for custom views. Each int[] lists ids, and each int constant named after
 * an array and an attribute holds that attribute's position within the array. The constants are
 * declared in no particular order, so positions must be read from their values rather than from
 * where they appear. Some tables are empty and have no position constants.
 */
package cn.sybedor.resource;

public final class StyleableIds {

	/**
	 * This table has a single entry, so its only position constant, ProgressItem_isInProgress,
	 * declared further down, is 0.
	 */
	public static final int[] ProgressItem = {
		0x7f01006b
	};
	/**
	 * Nineteen ids; the PullToRefresh_ constants below use positions 0 through 18, each exactly
	 * once.
	 */
	public static final int[] PullToRefresh = {
		0x7f01000d,
		0x7f01000e,
		0x7f01000f,
		0x7f010010,
		0x7f010011,
		0x7f010012,
		0x7f010013,
		0x7f010014,
		0x7f010015,
		0x7f010016,
		0x7f010017,
		0x7f010018,
		0x7f010019,
		0x7f01001a,
		0x7f01001b,
		0x7f01001c,
		0x7f01001d,
		0x7f01001e,
		0x7f01001f
	};
	/**
	 * Example: a value stored under ptrAdapterViewBackground is found at position 16, the
	 * seventeenth id in PullToRefresh.
	 */
	public static final int PullToRefresh_ptrAdapterViewBackground = 16;
	public static final int PullToRefresh_ptrAnimationStyle = 12;
	public static final int PullToRefresh_ptrDrawable = 6;
	public static final int PullToRefresh_ptrDrawableBottom = 18;
	public static final int PullToRefresh_ptrDrawableEnd = 8;
	public static final int PullToRefresh_ptrDrawableStart = 7;
	public static final int PullToRefresh_ptrDrawableTop = 17;
	public static final int PullToRefresh_ptrHeaderBackground = 1;
	public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
	public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
	public static final int PullToRefresh_ptrHeaderTextColor = 2;
	public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
	public static final int PullToRefresh_ptrMode = 4;
	public static final int PullToRefresh_ptrOverScroll = 9;
	public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
	public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
	public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
	public static final int PullToRefresh_ptrShowIndicator = 5;
	public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
	/**
	 * Belongs to ProgressItem even though it sits among the PullToRefresh constants.
	 */
	public static final int ProgressItem_isInProgress = 0;
	public static final int[] TextItem = {
		0x7f01006a
	};
	public static final int TextItem_text = 0;
	public static final int[] DrawableItem = {
		0x7f01006c
	};
	public static final int DrawableItem_drawable = 0;
	/**
	 * SeparatorItem, LongTextItem and DescriptionItem are empty, so no attribute can be looked up
	 * through them.
	 */
	public static final int[] SeparatorItem = {
	};
	public static final int[] LongTextItem = {
	};
	public static final int[] DescriptionItem = {
	};
	/**
	 * Two ids, with ThumbnailItem_thumbnail at 0 and ThumbnailItem_thumbnailURL at 1.
	 */
	public static final int[] ThumbnailItem = {
		0x7f01006f,
		0x7f010070
	};
	public static final int ThumbnailItem_thumbnail = 0;
	public static final int ThumbnailItem_thumbnailURL = 1;
	public static final int[] SubtitleItem = {
		0x7f01006d
	};
	public static final int SubtitleItem_subtitle = 0;
	public static final int[] SubtextItem = {
		0x7f01006e
	};
	public static final int SubtextItem_subtext = 0;
	public static final int[] Item = {
		0x7f010069
	};
	public static final int Item_enabled = 0;
	/**
	 * Eight ids; ActionBar_dividerDrawable and ActionBar_dividerWidth take positions 0 and 1, and
	 * the title, type, home, back, logo and max-items constants take 2 through 7.
	 */
	public static final int[] ActionBar = {
		0x7f010071,
		0x7f010072,
		0x7f010075,
		0x7f010076,
		0x7f010077,
		0x7f010078,
		0x7f010079,
		0x7f01007a
	};
	public static final int ActionBar_title = 2;
	public static final int ActionBar_type = 3;
	public static final int ActionBar_homeDrawable = 4;
	public static final int ActionBar_backDrawable = 5;
	public static final int ActionBar_maxItems = 7;
	public static final int ActionBar_dividerDrawable = 0;
	public static final int ActionBar_dividerWidth = 1;
	public static final int ActionBar_logoDrawable = 6;
	/**
	 * Seven ids; textSize is at 0 and textColorHint at 5, so these constants again do not follow
	 * declaration order.
	 */
	public static final int[] Android = {
		0x01010095,
		0x01010096,
		0x01010097,
		0x01010098,
		0x01010099,
		0x0101009a,
		0x0101009b
	};
	public static final int Android_android_textColorHint = 5;
	public static final int Android_android_textColor = 3;
	public static final int Android_android_textSize = 0;
	public static final int Android_android_typeface = 1;
	public static final int Android_android_textStyle = 2;
	public static final int Android_android_textColorHighlight = 4;
	public static final int Android_android_textColorLink = 6;
	public static final int[] SegmentedHost = {
		0x7f010073,
		0x7f010074
	};
	public static final int SegmentedHost_segmentedBar = 0;
	public static final int SegmentedHost_segmentedContentView = 1;
	/**
	 * Its two ids are the same as the first two ActionBar ids, and the divider constants keep the
	 * same positions, 0 and 1, in both tables.
	 */
	public static final int[] SegmentedBar = {
		0x7f010071,
		0x7f010072
	};
	public static final int SegmentedBar_dividerDrawable = 0;
	public static final int SegmentedBar_dividerWidth = 1;
	/**
	 * Eight ids; maxProgress is at 0 and currentProgress at 1, with the size bounds at 4 through
	 * 7.
	 */
	public static final int[] RoundProgressBar = {
		0x7f010084,
		0x7f010085,
		0x7f010086,
		0x7f010087,
		0x7f010088,
		0x7f010089,
		0x7f01008a,
		0x7f01008b
	};
	public static final int RoundProgressBar_currentProgress = 1;
	public static final int RoundProgressBar_minWidth = 4;
	public static final int RoundProgressBar_maxHeight = 7;
	public static final int RoundProgressBar_maxWidth = 5;
	public static final int RoundProgressBar_maxProgress = 0;
	public static final int RoundProgressBar_secondaryProgress = 2;
	public static final int RoundProgressBar_progressDrawable = 3;
	public static final int RoundProgressBar_minHeight = 6;
	/**
	 * Six ids indexed 0 to 5, from dotCount at 0 to dotType at 5.
	 */
	public static final int[] PageIndicator = {
		0x7f01007e,
		0x7f01007f,
		0x7f010080,
		0x7f010081,
		0x7f010082,
		0x7f010083
	};
	public static final int PageIndicator_dotType = 5;
	public static final int PageIndicator_dotSpacing = 3;
	public static final int PageIndicator_dotCount = 0;
	public static final int PageIndicator_dotDrawable = 2;
	public static final int PageIndicator_gravity = 4;
	public static final int PageIndicator_activeDot = 1;
	/**
	 * Three ids: defaultSrc at 0, url at 1 and inDensity at 2.
	 */
	public static final int[] AsyncImageView = {
		0x7f01007b,
		0x7f01007c,
		0x7f01007d
	};
	public static final int AsyncImageView_inDensity = 2;
	public static final int AsyncImageView_defaultSrc = 0;
	public static final int AsyncImageView_url = 1;
	/**
	 * Theme_switchStyle at 0 is its only position.
	 */
	public static final int[] Theme = {
		0x7f01000c
	};
	public static final int Theme_switchStyle = 0;
	/**
	 * Twelve ids; the Switch_ constants cover positions 0 through 11, with thumb at 0 and
	 * isImgMode at 11.
	 */
	public static final int[] Switch = {
		0x7f010000,
		0x7f010001,
		0x7f010002,
		0x7f010003,
		0x7f010004,
		0x7f010005,
		0x7f010006,
		0x7f010007,
		0x7f010008,
		0x7f010009,
		0x7f01000a,
		0x7f01000b
	};
	public static final int Switch_imgOff = 3;
	public static final int Switch_switchTextAppearance = 7;
	public static final int Switch_track = 1;
	public static final int Switch_imgOn = 2;
	public static final int Switch_thumb = 0;
	public static final int Switch_textOff = 5;
	public static final int Switch_thumbTextPadding = 6;
	public static final int Switch_textOn = 4;
	public static final int Switch_switchMinWidth = 8;
	public static final int Switch_switchPadding = 9;
	public static final int Switch_imgPadding = 10;
	public static final int Switch_isImgMode = 11;

}
