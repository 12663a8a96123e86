package com.welvotia.database.sql;

import com.welvotia.database.util.DomainUtil;
import com.welvotia.util.PropertyManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public final class DBImage {
	// Image Command Protocols
	protected static final String GET_CATEGORY_IMAGE = "getCategoryImage_";
	protected static final String GET_GOOGLE_GRAPHIC = "getGoogleGraphic_";
	protected static final String GET_THUMBNAIL = "getThumbnail_";
	protected static final String GET_GOOGLE_IMAGE = "getGoogleImage_";
	protected static final String GOOGLE_GRAPHIC_API = "googleGraphicAPI";
	protected static final String GOOGLE_IMAGE_API = "googleImageAPI";

	private static Logger log = LogManager.getLogger(DBImage.class);

	private DBImage() {
	}

	/**
	 * @param useImageSearchForEvents
	 *            - true to build an image search string for events without
	 *            artist or venue, false to use a random stock category image
	 */
	public static String assembleGoogleUrl(
			boolean timeSensitive,
			String profile,
			String city,
			String state,
			String title,
			Integer categoryId,
			String categoryName,
			String website,
			String artist,
			String venue,
			String imageServerVersion,
			boolean useImageSearchForEvents
	) {
		String url = "/" + GET_GOOGLE_IMAGE + profile + "/";
		String googleSearchStr = null;
		if (timeSensitive) {
			if (artist != null) {
				googleSearchStr = artist + " music";
			} else if (venue != null) {
				googleSearchStr = venue + " "+ (city == null ? "" : (city + " ")) + state;
			} else {
				if (!useImageSearchForEvents) {
					return getGobyStockImage(categoryId, profile, imageServerVersion);
				} else {
					googleSearchStr = title + " " + (city == null ? "" : (city + " ")) + state;
				}
			}
		} else {
			if (DomainUtil.isPlaceToEatByCategoryId(new ArrayList<Integer>(Arrays.asList(categoryId)))
					&& DBEntityChain.isEntityChain(title) ) {
				url = "/" + GET_GOOGLE_GRAPHIC + profile + "/";
				googleSearchStr = title + " logo";
			} else {
				String categoryStr = null;
				if (categoryName == null) {
					categoryStr = "";
				} else {
					categoryStr = categoryName + " ";
				}
				googleSearchStr = title + " " + categoryStr + (city == null ? "" : (city + " ")) + state;
			}
		}
		googleSearchStr = URLEncoder.encode(googleSearchStr);
		url = url + googleSearchStr + "/" + categoryId;
		if (imageServerVersion == null) {
			return url;
		}
		return toUrlWithImageServer(imageServerVersion, url);
	}

	public static String processImage(
			String img,
			String profileStr,
			boolean timeSensitive,
			String title,
			String city,
			String state,
			String categoryStr,
			int categoryId,
			String website,
			String artist,
			String venue,
			String imageServerVersion
	) {

		if (profileStr == null) {
			return img;
		}
		if (nonNullNonEmptyString(img)) {
			return processImageLink(img, profileStr, imageServerVersion);
		}
		return assembleGoogleUrl(
				timeSensitive,
				profileStr,
				city,
				state,
				title,
				categoryId,
				categoryStr,
				website,
				artist,
				venue,
				imageServerVersion,
				false
		);
	}

	/**
	 * Adds Image Cdn URLs or leaves them alone if they are already CDN'd
	 *
	 * @param link
	 *            image URL, can either be a regular URL or a url built for
	 *            the image CDN
	 * @return the image server url if server version param is not null
	 */
	public static String processImageLink(
			String link,
			String profileStr,
			String imageServerVersion
	) {
		if (!nonNullNonEmptyString(link)) {
			return null;
		}
		if (isGobyUrl(link)) {
			if (link.contains("imagecdn")) {
				return handleOldGobycdnUrl(link, profileStr, imageServerVersion);
			}
			return handleGobyUrls(link, profileStr, imageServerVersion);
		} else {
			return doThumbnailConversion(link, profileStr, imageServerVersion);
		}
	}

	/**
	 * Rewrites an old CDN url: only its path is kept when no image server
	 * version is given, non-prod versions get the configured image server
	 * in front of the path, prod keeps the url as it is.
	 *
	 * @return url to use in the appropriate env (live, staging, etc...)
	 */
	private static String handleOldGobycdnUrl(
			String img,
			String profileStr,
			String imageServerVersion
	) {
		if (imageServerVersion == null) {
			String path = getPath(img);
			return path;
		}
		if (!imageServerVersion.equals("prod")) {
			String start = PropertyManager.getProperty(
					imageServerVersion + ".imageServerURL"
			).trim();
			String path = getPath(img);
			return start + path;
		}
		return img;
	}

	private static String getPath(String img) {
		URL url = null;
		try {
			url = new URL(img);
		} catch (MalformedURLException e) {
			log.error("Error creating URL: " + img, e);
		}
		return url.getPath();
	}

	protected static boolean isGobyUrl(String img) {
		return img.contains(GET_GOOGLE_IMAGE)
				|| img.contains(GET_THUMBNAIL)
				|| img.contains(GET_GOOGLE_GRAPHIC)
				|| img.contains(GET_CATEGORY_IMAGE)
				;
	}

	private static boolean nonNullNonEmptyString(String str) {
		return str != null && str.length() > 0;
	}

	private static String doThumbnailConversion(
			String rawLink,
			String profileStr,
			String imageServerVersion
	) {
		if (imageServerVersion == null) {
			return rawLink;
		}
		String link = rawLink;
		link = link.replaceAll("^https://", "");
		link = link.replaceAll("^http://", "");
		link = replaceSpecialCharactersInImageLink(link);
		link = "/" + GET_THUMBNAIL + profileStr + "=" + link;
		return toUrlWithImageServer(imageServerVersion, link);
	}

	private static String toUrlWithImageServer(String imageServerVersion, String link) {
		// prod spreads links over ten image hosts by link length
		int count = link.length() % 10;
		String start = "http://ir" + count + ".imagecdn.example";
		if (!imageServerVersion.equals("prod")) {
			start = PropertyManager.getProperty(imageServerVersion + ".imageServerURL").trim();
		}
		link = start + link;
		return link;
	}

	/**
	 * Prefixes the link with the image server url.
	 */
	private static String handleGobyUrls(String img, String profileStr, String imageServerVersion) {
		if (imageServerVersion == null) {
			return img;
		}

		return toUrlWithImageServer(imageServerVersion, img);
	}

	/**
	 * gets a random stock category image
	 */
	private static String getGobyStockImage(int categoryId, String profileStr,
			String imageServerVersion) {
		int id = (int) (Math.random() * 100);
		id = (id % 10) + 1;
		String path = "/" + GET_CATEGORY_IMAGE + profileStr + "/" + categoryId + "/" + id;
		if (imageServerVersion == null) {
			return path;
		}
		return toUrlWithImageServer(imageServerVersion, path);
	}

	public static String extractImageAPIQuery(String googleImageUrl,
			String imageServerVersion) {
		int index = googleImageUrl.lastIndexOf("/");
		int index2 = googleImageUrl.lastIndexOf("/", index - 1);
		String queryStr = googleImageUrl.substring(index2);
		String relativeUrl =  "/" + GOOGLE_IMAGE_API + queryStr;
		return relativeUrl;
	}

	private static String replaceSpecialCharactersInImageLink(String url) {
		url = url.replaceAll("\\?", "_QUEST_");
		url = url.replaceAll("\\&", "_AND_");
		url = url.replaceAll("=", "_EQUALS_");
		url = url.replaceAll(" ", "_SPACE_");
		url = url.replaceAll("'", "_APOS_");

		return url;
	}

}
