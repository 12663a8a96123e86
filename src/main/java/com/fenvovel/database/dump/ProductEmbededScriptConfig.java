/*
 * Maps each product to a script file name, loaded from a properties resource on first use. Each
 * key is a product constant name or DEFAULT. Each value names a field of RunShellClient, whose
 * static value getFieldForProduct returns; a product without its own entry falls back to DEFAULT.
 */
package com.fenvovel.database.dump;

import com.fenvovel.content.dns.GlobalNaming;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class ProductEmbededScriptConfig {
	private static final String CONFIG = "product_embeded_scripts.config";
	
	private static final String DEFAULTKEY = "DEFAULT";
	
	private Map<GlobalNaming.ProductKey,Field> productEmbededScript = new HashMap<GlobalNaming.ProductKey,Field>();
	
	private Field defaultScriptName = null;
	
	
	private static class LazyInstanceHolder{
		/**
		 * Built when getInstance first touches this holder, which the JVM does once and
		 * thread-safely. If the constructor fails here, that getInstance call and every later one
		 * fail.
		 */
		private static final ProductEmbededScriptConfig instance = new ProductEmbededScriptConfig();
	}
	
	public static ProductEmbededScriptConfig getInstance(){
		return LazyInstanceHolder.instance;
	}
	
	private ProductEmbededScriptConfig(){
		try {
			loadData();
		} catch (Exception e) {
			// A load failure stops construction, so no partly loaded instance is ever handed out.
			throw new IllegalStateException("Failed to load " + CONFIG, e);
		}
	}
	
	private void loadData() throws IOException, SecurityException, NoSuchFieldException{
		Properties props = new Properties();
		// The name has no leading slash, so the resource is looked up in this class's package.
		InputStream in = ProductEmbededScriptConfig.class.getResourceAsStream(CONFIG);
		try {
			props.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
		
		for(Map.Entry<?, ?> entry: props.entrySet()){
			String product = (String)entry.getKey();
			// Keys other than DEFAULT, in any letter case, must be exact ProductKey names, or
			// valueOf throws and loading fails.
			if(!StringUtils.equalsIgnoreCase(product, DEFAULTKEY)){
				productEmbededScript.put(GlobalNaming.ProductKey.valueOf(product), 
						RunShellClient.class.getDeclaredField((String)entry.getValue()));
			}else{
				defaultScriptName = RunShellClient.class.getDeclaredField((String)entry.getValue());
			}
		}
		
	}
	
	public String getFieldForProduct(GlobalNaming.ProductKey prod) throws IllegalArgumentException, IllegalAccessException{
		if(prod==null){
			return null;
		}
		
		Field f = productEmbededScript.get(prod);
		
		// A null prod returns null. A product with no entry throws NullPointerException when the
		// file has no DEFAULT key.
		return (String) (f==null? defaultScriptName.get(null):f.get(null));
	}
}
