package com.fenvovel.content.dns;

/**
 * The keys that name products, regions, layers and vendors across the POI pipeline, and the
 * data-source names built from them. Schema names are built from the lower-cased key names, e.g.
 * vendor NOCO in region SA gives noco_sa_17q2, region NA gives na_longlive.
 *
 * A data source holds every product of its region, so the product takes no part in its name:
 * the POI search data source of NA is ds.POI_NA, its working one ds.POI_NA_WORK, and every
 * release table lives in ds.RELEASE. An environment other than PROD adds its own suffix
 * (ds.POI_NA_WORK_TEST); ContextManager resolves names without an entry to the default one.
 */
public class GlobalNaming {

	private static final String DS_PREFIX = "ds.";
	private static final String RELEASE = "RELEASE";

	public enum ProductKey {
		NONE, DENALI, FORD_GEN3, YANGZI
	}

	public enum SpaceKey {
		NA, EU, SA, TW, CN;

		public static boolean isValid(String name) {
			return isConstant(SpaceKey.class, name);
		}
	}

	public enum Country {
		US, CA, MX;

		public static boolean isValid(String name) {
			return isConstant(Country.class, name);
		}
	}

	public enum LayerKey {
		POI, ADDR
	}

	public enum DSRoleKey {
		SEARCH, WORK
	}

	public enum EnvKey {
		PROD, TEST
	}

	public enum VendorKey {
		AB, NOCO, NOEL, NOFT
	}

	/** What an analytic report was made from: a vendor feed or a product schema. */
	public enum AnalyticSrcKey {
		VENDOR, PRODUCT
	}

	private static <E extends Enum<E>> boolean isConstant(Class<E> keys, String name) {
		for (E key : keys.getEnumConstants()) {
			if (key.name().equals(name))
				return true;
		}
		return false;
	}

	public static String getDataSourceName(ProductKey product, SpaceKey region, LayerKey layer, DSRoleKey role) {
		return getDataSourceName(product, region, layer, role, EnvKey.PROD);
	}

	/**
	 * "ds.&lt;LAYER&gt;_&lt;REGION&gt;", with "_WORK" for the working role, e.g. ds.POI_SA_WORK.
	 */
	public static String getDataSourceName(ProductKey product, SpaceKey region, LayerKey layer, DSRoleKey role,
			EnvKey env) {
		String name = layer.name() + "_" + region.name() + (role == DSRoleKey.WORK ? "_" + role.name() : "");
		return withEnv(DS_PREFIX + name, env);
	}

	public static String getDSReleaseName(ProductKey product, SpaceKey region) {
		return getDSReleaseName(product, region, EnvKey.PROD);
	}

	public static String getDSReleaseName(ProductKey product, SpaceKey region, EnvKey env) {
		return withEnv(DS_PREFIX + RELEASE, env);
	}

	private static String withEnv(String dsName, EnvKey env) {
		return env == null || env == EnvKey.PROD ? dsName : dsName + "_" + env.name();
	}
}
