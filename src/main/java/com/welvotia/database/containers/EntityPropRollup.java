/*
 * Holds one flat record of values for a single entity id. It carries integer feature codes, three
 * free-text style strings, a coordinate pair, a start and end time, two double ratings, a long run
 * of numbered int fields, four related ints, four season ints and a state string. Each private
 * field is read and written through its own get/set pair, which copies the value straight in or
 * out with no check, conversion or side effect, so setters can run in any order and a getter
 * returns exactly what the last setter stored. A new instance leaves int and long fields at 0,
 * doubles at 0.0 and strings at null; 0 is also the value of FEATURE_VALUE_UNK. The class has no
 * synchronization and no equals, hashCode or toString of its own, so two instances with equal
 * contents are still unequal under equals and print as the default identity string.
 */
package com.welvotia.database.containers;

/**
 * The class declares no constructor, so the compiler-supplied no-argument one is its only
 * constructor, and every field keeps its Java default until a setter runs. There is no bulk, copy
 * or reset method, so a caller filling an instance from a row of values must call one setter per
 * value, and reusing an instance for a second entity keeps any value the second pass does not
 * overwrite.
 */
public class EntityPropRollup {

	/**
	 * Starts at 0 and nothing here assigns an id automatically, so a stored id of 0 and an id that
	 * was never set look the same to a reader of this object.
	 */
	private long entityId;
	/**
	 * The int feature fields start at 0, the same number as FEATURE_VALUE_UNK, so a record whose
	 * alcohol value was never set compares equal to that constant. The setter stores any int, so
	 * values other than 0, 1 and 2 are kept as given and are not rejected here.
	 */
	private int featureAlcohol;
	private int featureDelivery;
	private int featureOutdoorSeating;
	private int featureReservations;
	private int featureTakeout;
	/**
	 * Like the other int feature fields, this one is 0 until setFeatureCCAccepted runs, and a
	 * record built by new reports it as equal to FEATURE_VALUE_UNK.
	 */
	private int featureCCAccepted;
	private int featureBreakfast;
	private int featureLunch;
	private int featureDinner;
	/**
	 * Declared with the other feature fields, but its accessor pair sits near the end of the
	 * class. Java does not tie field or method order to behaviour, so that placement changes
	 * nothing for callers.
	 */
	private int featureDessert;
	/**
	 * The three style strings start as null, not as empty strings, so code that calls methods on
	 * getFeatureBarStyle, getFeatureBarType or getFeatureRestStyle must handle null for a record
	 * where they were never set.
	 */
	private String featureBarStyle;
	private String featureBarType;
	/**
	 * Stored exactly as passed, with no trimming, case folding or length limit, so two records
	 * differing only in case or surrounding spaces keep distinct values.
	 */
	private String featureRestStyle;
	/**
	 * Latitude and longitude are plain doubles with no range check, so any double, NaN included,
	 * is stored. A record that never received coordinates reports 0.0 and 0.0, which this object
	 * cannot tell apart from a stored zero pair.
	 */
	private double latitude;
	private double longitude;
	/**
	 * The start and end times are independent longs that start at 0. Neither setter compares them,
	 * so endTime may hold a smaller value than startTime, and the unit of both values is not fixed
	 * by this class.
	 */
	private long startTime;
	private long endTime;
	/**
	 * Neither rating is rounded or bounded here, so a caller that computed an average as a sum
	 * divided by a count of 0 gets NaN or an infinity stored unchanged.
	 */
	private double avgRating;
	/**
	 * A double like avgRating, with the same 0.0 starting value and no range enforced by its
	 * setter.
	 */
	private double priceRating;
	/**
	 * The numbered int fields run from cat1 up to cat494 but skip some numbers, for example 33,
	 * 35, 45 and 46, and the whole span from 410 to 440. Code that maps numbers to fields must
	 * therefore work from the declared set, because a counting loop from 1 to 494 asks for names
	 * that do not exist.
	 */
	private int cat1;
	private int cat2;
	private int cat3;
	private int cat4;
	private int cat5;
	private int cat6;
	private int cat7;
	private int cat8;
	private int cat9;
	private int cat10;
	private int cat11;
	private int cat12;
	private int cat13;
	private int cat14;
	private int cat15;
	private int cat16;
	private int cat17;
	private int cat18;
	private int cat19;
	private int cat20;
	private int cat21;
	private int cat22;
	private int cat23;
	private int cat24;
	private int cat25;
	private int cat26;
	private int cat27;
	private int cat28;
	private int cat29;
	private int cat30;
	private int cat31;
	private int cat32;
	/**
	 * There is no cat33, so cat34 directly follows cat32 in both the fields and the accessors.
	 */
	private int cat34;
	/**
	 * cat35 is not declared, so the numbers 33 and 35 are both skipped around cat34.
	 */
	private int cat36;
	private int cat37;
	private int cat38;
	private int cat39;
	private int cat40;
	private int cat41;
	private int cat42;
	private int cat43;
	private int cat44;
	/**
	 * The run jumps from cat44 to cat47; neither 45 nor 46 has a field.
	 */
	private int cat47;
	private int cat48;
	private int cat49;
	private int cat50;
	private int cat51;
	private int cat52;
	private int cat53;
	private int cat54;
	private int cat55;
	private int cat56;
	private int cat57;
	private int cat58;
	private int cat59;
	private int cat60;
	private int cat61;
	private int cat62;
	private int cat63;
	/**
	 * No cat64 is declared, so cat65 follows cat63.
	 */
	private int cat65;
	private int cat66;
	private int cat67;
	private int cat68;
	private int cat69;
	private int cat70;
	private int cat71;
	private int cat72;
	private int cat73;
	private int cat74;
	private int cat75;
	private int cat76;
	private int cat77;
	private int cat78;
	private int cat79;
	private int cat80;
	private int cat81;
	private int cat82;
	private int cat83;
	private int cat84;
	private int cat85;
	private int cat86;
	private int cat87;
	private int cat88;
	private int cat89;
	private int cat90;
	private int cat91;
	private int cat92;
	private int cat93;
	private int cat94;
	private int cat95;
	private int cat96;
	private int cat97;
	private int cat98;
	private int cat99;
	private int cat100;
	private int cat101;
	private int cat102;
	private int cat103;
	private int cat104;
	private int cat105;
	private int cat106;
	private int cat107;
	private int cat108;
	private int cat109;
	private int cat110;
	private int cat111;
	/**
	 * cat112 is skipped, and cat116 is also skipped three fields later.
	 */
	private int cat113;
	private int cat114;
	private int cat115;
	private int cat117;
	private int cat118;
	private int cat119;
	private int cat120;
	private int cat121;
	private int cat122;
	private int cat123;
	private int cat124;
	private int cat125;
	private int cat126;
	private int cat127;
	private int cat128;
	private int cat129;
	private int cat130;
	private int cat131;
	private int cat132;
	private int cat133;
	private int cat134;
	private int cat135;
	private int cat136;
	private int cat137;
	private int cat138;
	private int cat139;
	private int cat140;
	private int cat141;
	private int cat142;
	private int cat143;
	private int cat144;
	private int cat145;
	private int cat146;
	private int cat147;
	private int cat148;
	private int cat149;
	private int cat150;
	private int cat151;
	private int cat152;
	/**
	 * The run skips cat153 here.
	 */
	private int cat154;
	private int cat155;
	private int cat156;
	private int cat157;
	private int cat158;
	/**
	 * cat159 is absent, so cat160 follows cat158.
	 */
	private int cat160;
	private int cat161;
	private int cat162;
	private int cat163;
	private int cat164;
	private int cat165;
	private int cat166;
	/**
	 * Two numbers, 167 and 168, are skipped between cat166 and cat169.
	 */
	private int cat169;
	private int cat170;
	private int cat171;
	private int cat172;
	private int cat173;
	/**
	 * cat174 is skipped.
	 */
	private int cat175;
	private int cat176;
	private int cat177;
	private int cat178;
	private int cat179;
	private int cat180;
	private int cat181;
	/**
	 * cat182 is skipped.
	 */
	private int cat183;
	private int cat184;
	private int cat185;
	private int cat186;
	private int cat187;
	private int cat188;
	private int cat189;
	private int cat190;
	private int cat191;
	private int cat192;
	private int cat193;
	/**
	 * The run jumps from cat193 to cat196, so both 194 and 195 are skipped.
	 */
	private int cat196;
	private int cat197;
	private int cat198;
	private int cat199;
	private int cat200;
	private int cat201;
	private int cat202;
	private int cat203;
	private int cat204;
	private int cat205;
	private int cat206;
	private int cat207;
	private int cat208;
	private int cat209;
	private int cat210;
	private int cat211;
	private int cat212;
	private int cat213;
	private int cat214;
	private int cat215;
	private int cat216;
	private int cat217;
	private int cat218;
	private int cat219;
	private int cat220;
	private int cat221;
	private int cat222;
	private int cat223;
	private int cat224;
	private int cat225;
	private int cat226;
	private int cat227;
	/**
	 * cat228 is skipped.
	 */
	private int cat229;
	private int cat230;
	private int cat231;
	private int cat232;
	private int cat233;
	private int cat234;
	private int cat235;
	private int cat236;
	private int cat237;
	private int cat238;
	private int cat239;
	private int cat240;
	private int cat241;
	private int cat242;
	private int cat243;
	private int cat244;
	private int cat245;
	private int cat246;
	private int cat247;
	private int cat248;
	private int cat249;
	private int cat250;
	private int cat251;
	private int cat252;
	private int cat253;
	private int cat254;
	private int cat255;
	private int cat256;
	private int cat257;
	private int cat258;
	private int cat259;
	private int cat260;
	private int cat261;
	private int cat262;
	private int cat263;
	private int cat264;
	private int cat265;
	private int cat266;
	private int cat267;
	private int cat268;
	private int cat269;
	private int cat270;
	private int cat271;
	private int cat272;
	private int cat273;
	private int cat274;
	private int cat275;
	/**
	 * cat276 is skipped.
	 */
	private int cat277;
	private int cat278;
	private int cat279;
	private int cat280;
	/**
	 * Three numbers, 281 to 283, are skipped between cat280 and cat284.
	 */
	private int cat284;
	private int cat285;
	private int cat286;
	private int cat287;
	private int cat288;
	private int cat289;
	private int cat290;
	private int cat291;
	private int cat292;
	private int cat293;
	private int cat294;
	private int cat295;
	private int cat296;
	private int cat297;
	private int cat298;
	private int cat299;
	private int cat300;
	private int cat301;
	private int cat302;
	private int cat303;
	private int cat304;
	private int cat305;
	private int cat306;
	private int cat307;
	private int cat308;
	private int cat309;
	private int cat310;
	private int cat311;
	private int cat312;
	private int cat313;
	private int cat314;
	private int cat315;
	private int cat316;
	private int cat317;
	private int cat318;
	private int cat319;
	private int cat320;
	private int cat321;
	private int cat322;
	private int cat323;
	private int cat324;
	private int cat325;
	private int cat326;
	private int cat327;
	private int cat328;
	private int cat329;
	private int cat330;
	private int cat331;
	/**
	 * cat332 is skipped.
	 */
	private int cat333;
	private int cat334;
	private int cat335;
	private int cat336;
	private int cat337;
	private int cat338;
	private int cat339;
	private int cat340;
	private int cat341;
	private int cat342;
	private int cat343;
	private int cat344;
	private int cat345;
	private int cat346;
	private int cat347;
	private int cat348;
	private int cat349;
	private int cat350;
	private int cat351;
	private int cat352;
	/**
	 * cat353 is skipped.
	 */
	private int cat354;
	private int cat355;
	private int cat356;
	private int cat357;
	private int cat358;
	private int cat359;
	private int cat360;
	private int cat361;
	private int cat362;
	private int cat363;
	private int cat364;
	private int cat365;
	private int cat366;
	/**
	 * cat367 is skipped.
	 */
	private int cat368;
	private int cat369;
	private int cat370;
	private int cat371;
	private int cat372;
	private int cat373;
	private int cat374;
	private int cat375;
	private int cat376;
	private int cat377;
	private int cat378;
	private int cat379;
	private int cat380;
	private int cat381;
	private int cat382;
	private int cat383;
	private int cat384;
	private int cat385;
	private int cat386;
	private int cat387;
	private int cat388;
	private int cat389;
	private int cat390;
	private int cat391;
	private int cat392;
	private int cat393;
	private int cat394;
	private int cat395;
	private int cat396;
	private int cat397;
	private int cat398;
	private int cat399;
	private int cat400;
	private int cat401;
	private int cat402;
	private int cat403;
	private int cat404;
	private int cat405;
	private int cat406;
	private int cat407;
	private int cat408;
	private int cat409;
	/**
	 * The largest jump in the run: after cat409 the next field is cat441, so every number from 410
	 * to 440 is unused, and cat442 is skipped right after this one.
	 */
	private int cat441;
	private int cat443;
	private int cat444;
	private int cat445;
	private int cat446;
	private int cat447;
	private int cat448;
	private int cat449;
	private int cat450;
	private int cat451;
	private int cat452;
	private int cat453;
	private int cat454;
	private int cat455;
	private int cat456;
	private int cat457;
	private int cat458;
	private int cat459;
	private int cat460;
	private int cat461;
	private int cat462;
	private int cat463;
	private int cat464;
	private int cat465;
	private int cat466;
	private int cat467;
	private int cat468;
	private int cat469;
	private int cat470;
	private int cat471;
	private int cat472;
	private int cat473;
	private int cat474;
	private int cat475;
	private int cat476;
	private int cat477;
	private int cat478;
	private int cat479;
	private int cat480;
	private int cat481;
	private int cat482;
	private int cat483;
	private int cat484;
	private int cat485;
	private int cat486;
	private int cat487;
	private int cat488;
	private int cat489;
	private int cat490;
	private int cat491;
	private int cat492;
	private int cat493;
	/**
	 * Highest numbered field; nothing beyond cat494 is declared.
	 */
	private int cat494;
	
	/**
	 * Three distinct codes for a three-state value. UNK is 0, so it matches the default of every
	 * int field, and an object starts in the UNK state for each feature without any setter call.
	 */
	public static final int FEATURE_VALUE_UNK = 0;
	/**
	 * YES is 1, so code must compare with == FEATURE_VALUE_YES rather than test for a nonzero
	 * value.
	 */
	public static final int FEATURE_VALUE_YES = 1;
	/**
	 * NO is 2, not 0. A test such as value != 0 or value > 0 is true for both YES and NO; for
	 * example, a featureTakeout of 2 passes value > 0 yet equals FEATURE_VALUE_NO.
	 */
	public static final int FEATURE_VALUE_NO = 2;
	
	//Related
	private int relatedTeam;
	/**
	 * The related ints start at 0 like the rest. Nothing in this class links them to the
	 * FEATURE_VALUE constants, and their setters store any int unchanged.
	 */
	private int relatedWater;
	private int relatedVehicle;
	private int relatedAnimal;

	//Season
	private int seasonSpring;
	/**
	 * The season ints follow the same pattern: 0 until set, no validation, and no link in this
	 * class between one season's value and another's.
	 */
	private int seasonSummer;
	private int seasonFall;
	private int seasonWinter;
	
	/**
	 * Starts as null, so a record whose state was never set returns null from getState rather than
	 * an empty string.
	 */
	private String state;
	
	/**
	 * Returns 0 both for a record whose id was never set and for one explicitly set to 0.
	 */
	public long getEntityId() {
		return entityId;
	}
	/**
	 * Does not check for duplicates, so two instances may carry the same id, and equals still
	 * treats them as different objects.
	 */
	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}
	/**
	 * Returns the raw stored int; for an unset record this is 0, equal to FEATURE_VALUE_UNK.
	 */
	public int getFeatureAlcohol() {
		return featureAlcohol;
	}
	/**
	 * Accepts any int, including negatives and numbers above 2, and keeps it unchanged.
	 */
	public void setFeatureAlcohol(int featureAlcohol) {
		this.featureAlcohol = featureAlcohol;
	}
	public int getFeatureDelivery() {
		return featureDelivery;
	}
	public void setFeatureDelivery(int featureDelivery) {
		this.featureDelivery = featureDelivery;
	}
	public int getFeatureOutdoorSeating() {
		return featureOutdoorSeating;
	}
	public void setFeatureOutdoorSeating(int featureOutdoorSeating) {
		this.featureOutdoorSeating = featureOutdoorSeating;
	}
	public int getFeatureReservations() {
		return featureReservations;
	}
	public void setFeatureReservations(int featureReservations) {
		this.featureReservations = featureReservations;
	}
	public int getFeatureTakeout() {
		return featureTakeout;
	}
	public void setFeatureTakeout(int featureTakeout) {
		this.featureTakeout = featureTakeout;
	}
	/**
	 * Reads the same raw int that setFeatureCCAccepted stored, with no mapping to the constants.
	 */
	public int getFeatureCCAccepted() {
		return featureCCAccepted;
	}
	public void setFeatureCCAccepted(int featureCCAccepted) {
		this.featureCCAccepted = featureCCAccepted;
	}
	public int getFeatureBreakfast() {
		return featureBreakfast;
	}
	public void setFeatureBreakfast(int featureBreakfast) {
		this.featureBreakfast = featureBreakfast;
	}
	public int getFeatureLunch() {
		return featureLunch;
	}
	public void setFeatureLunch(int featureLunch) {
		this.featureLunch = featureLunch;
	}
	public int getFeatureDinner() {
		return featureDinner;
	}
	public void setFeatureDinner(int featureDinner) {
		this.featureDinner = featureDinner;
	}
	/**
	 * Can return null when setFeatureBarStyle was never called or was called with null.
	 */
	public String getFeatureBarStyle() {
		return featureBarStyle;
	}
	/**
	 * Stores null as well as any string, so passing null clears a value set earlier.
	 */
	public void setFeatureBarStyle(String featureBarStyle) {
		this.featureBarStyle = featureBarStyle;
	}
	public String getFeatureBarType() {
		return featureBarType;
	}
	public void setFeatureBarType(String featureBarType) {
		this.featureBarType = featureBarType;
	}
	public String getFeatureRestStyle() {
		return featureRestStyle;
	}
	public void setFeatureRestStyle(String featureRestStyle) {
		this.featureRestStyle = featureRestStyle;
	}
	/**
	 * Returns 0.0 when no latitude was set, the same as a stored 0.0.
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * Stores the double as given, so values outside the usual latitude range and NaN are kept.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	/**
	 * Same behaviour as setLatitude: no range check and no pairing with the other coordinate, so
	 * one of the two may be updated without the other.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public long getStartTime() {
		return startTime;
	}
	/**
	 * Does not compare against endTime, so setting the end before the start, or the reverse, gives
	 * the same result.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	/**
	 * Accepts any long, including one smaller than startTime or negative.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public double getAvgRating() {
		return avgRating;
	}
	/**
	 * Keeps NaN unchanged; because NaN is unequal to itself, a reader must test it with
	 * Double.isNaN rather than with ==.
	 */
	public void setAvgRating(double avgRating) {
		this.avgRating = avgRating;
	}
	public double getPriceRating() {
		return priceRating;
	}
	/**
	 * Stores any double with no rounding, so a value such as 2.5 is kept exactly as passed.
	 */
	public void setPriceRating(double priceRating) {
		this.priceRating = priceRating;
	}
	/**
	 * Returns 0 when setCat1 was never called. Because the numbered getters all follow the pattern
	 * getCat plus the number, they can be looked up by name for the declared numbers.
	 */
	public int getCat1() {
		return cat1;
	}
	public void setCat1(int cat1) {
		this.cat1 = cat1;
	}
	public int getCat2() {
		return cat2;
	}
	public void setCat2(int cat2) {
		this.cat2 = cat2;
	}
	public int getCat3() {
		return cat3;
	}
	public void setCat3(int cat3) {
		this.cat3 = cat3;
	}
	public int getCat4() {
		return cat4;
	}
	public void setCat4(int cat4) {
		this.cat4 = cat4;
	}
	public int getCat5() {
		return cat5;
	}
	public void setCat5(int cat5) {
		this.cat5 = cat5;
	}
	public int getCat6() {
		return cat6;
	}
	public void setCat6(int cat6) {
		this.cat6 = cat6;
	}
	public int getCat7() {
		return cat7;
	}
	public void setCat7(int cat7) {
		this.cat7 = cat7;
	}
	public int getCat8() {
		return cat8;
	}
	public void setCat8(int cat8) {
		this.cat8 = cat8;
	}
	public int getCat9() {
		return cat9;
	}
	public void setCat9(int cat9) {
		this.cat9 = cat9;
	}
	public int getCat10() {
		return cat10;
	}
	public void setCat10(int cat10) {
		this.cat10 = cat10;
	}
	public int getCat11() {
		return cat11;
	}
	public void setCat11(int cat11) {
		this.cat11 = cat11;
	}
	public int getCat12() {
		return cat12;
	}
	public void setCat12(int cat12) {
		this.cat12 = cat12;
	}
	public int getCat13() {
		return cat13;
	}
	public void setCat13(int cat13) {
		this.cat13 = cat13;
	}
	public int getCat14() {
		return cat14;
	}
	public void setCat14(int cat14) {
		this.cat14 = cat14;
	}
	public int getCat15() {
		return cat15;
	}
	public void setCat15(int cat15) {
		this.cat15 = cat15;
	}
	public int getCat16() {
		return cat16;
	}
	public void setCat16(int cat16) {
		this.cat16 = cat16;
	}
	public int getCat17() {
		return cat17;
	}
	public void setCat17(int cat17) {
		this.cat17 = cat17;
	}
	public int getCat18() {
		return cat18;
	}
	public void setCat18(int cat18) {
		this.cat18 = cat18;
	}
	public int getCat19() {
		return cat19;
	}
	public void setCat19(int cat19) {
		this.cat19 = cat19;
	}
	public int getCat20() {
		return cat20;
	}
	public void setCat20(int cat20) {
		this.cat20 = cat20;
	}
	public int getCat21() {
		return cat21;
	}
	public void setCat21(int cat21) {
		this.cat21 = cat21;
	}
	public int getCat22() {
		return cat22;
	}
	public void setCat22(int cat22) {
		this.cat22 = cat22;
	}
	public int getCat23() {
		return cat23;
	}
	public void setCat23(int cat23) {
		this.cat23 = cat23;
	}
	public int getCat24() {
		return cat24;
	}
	public void setCat24(int cat24) {
		this.cat24 = cat24;
	}
	public int getCat25() {
		return cat25;
	}
	public void setCat25(int cat25) {
		this.cat25 = cat25;
	}
	public int getCat26() {
		return cat26;
	}
	public void setCat26(int cat26) {
		this.cat26 = cat26;
	}
	public int getCat27() {
		return cat27;
	}
	public void setCat27(int cat27) {
		this.cat27 = cat27;
	}
	public int getCat28() {
		return cat28;
	}
	public void setCat28(int cat28) {
		this.cat28 = cat28;
	}
	public int getCat29() {
		return cat29;
	}
	public void setCat29(int cat29) {
		this.cat29 = cat29;
	}
	public int getCat30() {
		return cat30;
	}
	public void setCat30(int cat30) {
		this.cat30 = cat30;
	}
	public int getCat31() {
		return cat31;
	}
	public void setCat31(int cat31) {
		this.cat31 = cat31;
	}
	public int getCat32() {
		return cat32;
	}
	public void setCat32(int cat32) {
		this.cat32 = cat32;
	}
	/**
	 * Looking up getCat33 by reflection, for example getClass().getMethod("getCat33"), throws
	 * NoSuchMethodException, because this getter for 34 directly follows getCat32.
	 */
	public int getCat34() {
		return cat34;
	}
	public void setCat34(int cat34) {
		this.cat34 = cat34;
	}
	/**
	 * getCat35 does not exist either, so a name-built lookup for 35 fails just as it does for 33.
	 */
	public int getCat36() {
		return cat36;
	}
	public void setCat36(int cat36) {
		this.cat36 = cat36;
	}
	public int getCat37() {
		return cat37;
	}
	public void setCat37(int cat37) {
		this.cat37 = cat37;
	}
	public int getCat38() {
		return cat38;
	}
	public void setCat38(int cat38) {
		this.cat38 = cat38;
	}
	public int getCat39() {
		return cat39;
	}
	public void setCat39(int cat39) {
		this.cat39 = cat39;
	}
	public int getCat40() {
		return cat40;
	}
	public void setCat40(int cat40) {
		this.cat40 = cat40;
	}
	public int getCat41() {
		return cat41;
	}
	public void setCat41(int cat41) {
		this.cat41 = cat41;
	}
	public int getCat42() {
		return cat42;
	}
	public void setCat42(int cat42) {
		this.cat42 = cat42;
	}
	public int getCat43() {
		return cat43;
	}
	public void setCat43(int cat43) {
		this.cat43 = cat43;
	}
	public int getCat44() {
		return cat44;
	}
	public void setCat44(int cat44) {
		this.cat44 = cat44;
	}
	/**
	 * Accessors for 45 and 46 are not declared; a loop calling setCat45 or setCat46 by name fails
	 * at those two numbers.
	 */
	public int getCat47() {
		return cat47;
	}
	public void setCat47(int cat47) {
		this.cat47 = cat47;
	}
	public int getCat48() {
		return cat48;
	}
	public void setCat48(int cat48) {
		this.cat48 = cat48;
	}
	public int getCat49() {
		return cat49;
	}
	public void setCat49(int cat49) {
		this.cat49 = cat49;
	}
	public int getCat50() {
		return cat50;
	}
	public void setCat50(int cat50) {
		this.cat50 = cat50;
	}
	public int getCat51() {
		return cat51;
	}
	public void setCat51(int cat51) {
		this.cat51 = cat51;
	}
	public int getCat52() {
		return cat52;
	}
	public void setCat52(int cat52) {
		this.cat52 = cat52;
	}
	public int getCat53() {
		return cat53;
	}
	public void setCat53(int cat53) {
		this.cat53 = cat53;
	}
	public int getCat54() {
		return cat54;
	}
	public void setCat54(int cat54) {
		this.cat54 = cat54;
	}
	public int getCat55() {
		return cat55;
	}
	public void setCat55(int cat55) {
		this.cat55 = cat55;
	}
	public int getCat56() {
		return cat56;
	}
	public void setCat56(int cat56) {
		this.cat56 = cat56;
	}
	public int getCat57() {
		return cat57;
	}
	public void setCat57(int cat57) {
		this.cat57 = cat57;
	}
	public int getCat58() {
		return cat58;
	}
	public void setCat58(int cat58) {
		this.cat58 = cat58;
	}
	public int getCat59() {
		return cat59;
	}
	public void setCat59(int cat59) {
		this.cat59 = cat59;
	}
	public int getCat60() {
		return cat60;
	}
	public void setCat60(int cat60) {
		this.cat60 = cat60;
	}
	public int getCat61() {
		return cat61;
	}
	public void setCat61(int cat61) {
		this.cat61 = cat61;
	}
	public int getCat62() {
		return cat62;
	}
	public void setCat62(int cat62) {
		this.cat62 = cat62;
	}
	public int getCat63() {
		return cat63;
	}
	public void setCat63(int cat63) {
		this.cat63 = cat63;
	}
	/**
	 * No accessor pair exists for 64.
	 */
	public int getCat65() {
		return cat65;
	}
	public void setCat65(int cat65) {
		this.cat65 = cat65;
	}
	public int getCat66() {
		return cat66;
	}
	public void setCat66(int cat66) {
		this.cat66 = cat66;
	}
	public int getCat67() {
		return cat67;
	}
	public void setCat67(int cat67) {
		this.cat67 = cat67;
	}
	public int getCat68() {
		return cat68;
	}
	public void setCat68(int cat68) {
		this.cat68 = cat68;
	}
	public int getCat69() {
		return cat69;
	}
	public void setCat69(int cat69) {
		this.cat69 = cat69;
	}
	public int getCat70() {
		return cat70;
	}
	public void setCat70(int cat70) {
		this.cat70 = cat70;
	}
	public int getCat71() {
		return cat71;
	}
	public void setCat71(int cat71) {
		this.cat71 = cat71;
	}
	public int getCat72() {
		return cat72;
	}
	public void setCat72(int cat72) {
		this.cat72 = cat72;
	}
	public int getCat73() {
		return cat73;
	}
	public void setCat73(int cat73) {
		this.cat73 = cat73;
	}
	public int getCat74() {
		return cat74;
	}
	public void setCat74(int cat74) {
		this.cat74 = cat74;
	}
	public int getCat75() {
		return cat75;
	}
	public void setCat75(int cat75) {
		this.cat75 = cat75;
	}
	public int getCat76() {
		return cat76;
	}
	public void setCat76(int cat76) {
		this.cat76 = cat76;
	}
	public int getCat77() {
		return cat77;
	}
	public void setCat77(int cat77) {
		this.cat77 = cat77;
	}
	public int getCat78() {
		return cat78;
	}
	public void setCat78(int cat78) {
		this.cat78 = cat78;
	}
	public int getCat79() {
		return cat79;
	}
	public void setCat79(int cat79) {
		this.cat79 = cat79;
	}
	public int getCat80() {
		return cat80;
	}
	public void setCat80(int cat80) {
		this.cat80 = cat80;
	}
	public int getCat81() {
		return cat81;
	}
	public void setCat81(int cat81) {
		this.cat81 = cat81;
	}
	public int getCat82() {
		return cat82;
	}
	public void setCat82(int cat82) {
		this.cat82 = cat82;
	}
	public int getCat83() {
		return cat83;
	}
	public void setCat83(int cat83) {
		this.cat83 = cat83;
	}
	public int getCat84() {
		return cat84;
	}
	public void setCat84(int cat84) {
		this.cat84 = cat84;
	}
	public int getCat85() {
		return cat85;
	}
	public void setCat85(int cat85) {
		this.cat85 = cat85;
	}
	public int getCat86() {
		return cat86;
	}
	public void setCat86(int cat86) {
		this.cat86 = cat86;
	}
	public int getCat87() {
		return cat87;
	}
	public void setCat87(int cat87) {
		this.cat87 = cat87;
	}
	public int getCat88() {
		return cat88;
	}
	public void setCat88(int cat88) {
		this.cat88 = cat88;
	}
	public int getCat89() {
		return cat89;
	}
	public void setCat89(int cat89) {
		this.cat89 = cat89;
	}
	public int getCat90() {
		return cat90;
	}
	public void setCat90(int cat90) {
		this.cat90 = cat90;
	}
	public int getCat91() {
		return cat91;
	}
	public void setCat91(int cat91) {
		this.cat91 = cat91;
	}
	public int getCat92() {
		return cat92;
	}
	public void setCat92(int cat92) {
		this.cat92 = cat92;
	}
	public int getCat93() {
		return cat93;
	}
	public void setCat93(int cat93) {
		this.cat93 = cat93;
	}
	public int getCat94() {
		return cat94;
	}
	public void setCat94(int cat94) {
		this.cat94 = cat94;
	}
	public int getCat95() {
		return cat95;
	}
	public void setCat95(int cat95) {
		this.cat95 = cat95;
	}
	public int getCat96() {
		return cat96;
	}
	public void setCat96(int cat96) {
		this.cat96 = cat96;
	}
	public int getCat97() {
		return cat97;
	}
	public void setCat97(int cat97) {
		this.cat97 = cat97;
	}
	public int getCat98() {
		return cat98;
	}
	public void setCat98(int cat98) {
		this.cat98 = cat98;
	}
	public int getCat99() {
		return cat99;
	}
	public void setCat99(int cat99) {
		this.cat99 = cat99;
	}
	public int getCat100() {
		return cat100;
	}
	public void setCat100(int cat100) {
		this.cat100 = cat100;
	}
	public int getCat101() {
		return cat101;
	}
	public void setCat101(int cat101) {
		this.cat101 = cat101;
	}
	public int getCat102() {
		return cat102;
	}
	public void setCat102(int cat102) {
		this.cat102 = cat102;
	}
	public int getCat103() {
		return cat103;
	}
	public void setCat103(int cat103) {
		this.cat103 = cat103;
	}
	public int getCat104() {
		return cat104;
	}
	public void setCat104(int cat104) {
		this.cat104 = cat104;
	}
	public int getCat105() {
		return cat105;
	}
	public void setCat105(int cat105) {
		this.cat105 = cat105;
	}
	public int getCat106() {
		return cat106;
	}
	public void setCat106(int cat106) {
		this.cat106 = cat106;
	}
	public int getCat107() {
		return cat107;
	}
	public void setCat107(int cat107) {
		this.cat107 = cat107;
	}
	public int getCat108() {
		return cat108;
	}
	public void setCat108(int cat108) {
		this.cat108 = cat108;
	}
	public int getCat109() {
		return cat109;
	}
	public void setCat109(int cat109) {
		this.cat109 = cat109;
	}
	public int getCat110() {
		return cat110;
	}
	public void setCat110(int cat110) {
		this.cat110 = cat110;
	}
	public int getCat111() {
		return cat111;
	}
	public void setCat111(int cat111) {
		this.cat111 = cat111;
	}
	/**
	 * No getCat112 or setCat112 exists; the numbering picks up at 113.
	 */
	public int getCat113() {
		return cat113;
	}
	public void setCat113(int cat113) {
		this.cat113 = cat113;
	}
	public int getCat114() {
		return cat114;
	}
	public void setCat114(int cat114) {
		this.cat114 = cat114;
	}
	public int getCat115() {
		return cat115;
	}
	public void setCat115(int cat115) {
		this.cat115 = cat115;
	}
	/**
	 * The pair for 116 is not declared, so 117 follows 115.
	 */
	public int getCat117() {
		return cat117;
	}
	public void setCat117(int cat117) {
		this.cat117 = cat117;
	}
	public int getCat118() {
		return cat118;
	}
	public void setCat118(int cat118) {
		this.cat118 = cat118;
	}
	public int getCat119() {
		return cat119;
	}
	public void setCat119(int cat119) {
		this.cat119 = cat119;
	}
	public int getCat120() {
		return cat120;
	}
	public void setCat120(int cat120) {
		this.cat120 = cat120;
	}
	public int getCat121() {
		return cat121;
	}
	public void setCat121(int cat121) {
		this.cat121 = cat121;
	}
	public int getCat122() {
		return cat122;
	}
	public void setCat122(int cat122) {
		this.cat122 = cat122;
	}
	public int getCat123() {
		return cat123;
	}
	public void setCat123(int cat123) {
		this.cat123 = cat123;
	}
	public int getCat124() {
		return cat124;
	}
	public void setCat124(int cat124) {
		this.cat124 = cat124;
	}
	public int getCat125() {
		return cat125;
	}
	public void setCat125(int cat125) {
		this.cat125 = cat125;
	}
	public int getCat126() {
		return cat126;
	}
	public void setCat126(int cat126) {
		this.cat126 = cat126;
	}
	public int getCat127() {
		return cat127;
	}
	public void setCat127(int cat127) {
		this.cat127 = cat127;
	}
	public int getCat128() {
		return cat128;
	}
	public void setCat128(int cat128) {
		this.cat128 = cat128;
	}
	public int getCat129() {
		return cat129;
	}
	public void setCat129(int cat129) {
		this.cat129 = cat129;
	}
	public int getCat130() {
		return cat130;
	}
	public void setCat130(int cat130) {
		this.cat130 = cat130;
	}
	public int getCat131() {
		return cat131;
	}
	public void setCat131(int cat131) {
		this.cat131 = cat131;
	}
	public int getCat132() {
		return cat132;
	}
	public void setCat132(int cat132) {
		this.cat132 = cat132;
	}
	public int getCat133() {
		return cat133;
	}
	public void setCat133(int cat133) {
		this.cat133 = cat133;
	}
	public int getCat134() {
		return cat134;
	}
	public void setCat134(int cat134) {
		this.cat134 = cat134;
	}
	public int getCat135() {
		return cat135;
	}
	public void setCat135(int cat135) {
		this.cat135 = cat135;
	}
	public int getCat136() {
		return cat136;
	}
	public void setCat136(int cat136) {
		this.cat136 = cat136;
	}
	public int getCat137() {
		return cat137;
	}
	public void setCat137(int cat137) {
		this.cat137 = cat137;
	}
	public int getCat138() {
		return cat138;
	}
	public void setCat138(int cat138) {
		this.cat138 = cat138;
	}
	public int getCat139() {
		return cat139;
	}
	public void setCat139(int cat139) {
		this.cat139 = cat139;
	}
	public int getCat140() {
		return cat140;
	}
	public void setCat140(int cat140) {
		this.cat140 = cat140;
	}
	public int getCat141() {
		return cat141;
	}
	public void setCat141(int cat141) {
		this.cat141 = cat141;
	}
	public int getCat142() {
		return cat142;
	}
	public void setCat142(int cat142) {
		this.cat142 = cat142;
	}
	public int getCat143() {
		return cat143;
	}
	public void setCat143(int cat143) {
		this.cat143 = cat143;
	}
	public int getCat144() {
		return cat144;
	}
	public void setCat144(int cat144) {
		this.cat144 = cat144;
	}
	public int getCat145() {
		return cat145;
	}
	public void setCat145(int cat145) {
		this.cat145 = cat145;
	}
	public int getCat146() {
		return cat146;
	}
	public void setCat146(int cat146) {
		this.cat146 = cat146;
	}
	public int getCat147() {
		return cat147;
	}
	public void setCat147(int cat147) {
		this.cat147 = cat147;
	}
	public int getCat148() {
		return cat148;
	}
	public void setCat148(int cat148) {
		this.cat148 = cat148;
	}
	public int getCat149() {
		return cat149;
	}
	public void setCat149(int cat149) {
		this.cat149 = cat149;
	}
	public int getCat150() {
		return cat150;
	}
	public void setCat150(int cat150) {
		this.cat150 = cat150;
	}
	public int getCat151() {
		return cat151;
	}
	public void setCat151(int cat151) {
		this.cat151 = cat151;
	}
	public int getCat152() {
		return cat152;
	}
	public void setCat152(int cat152) {
		this.cat152 = cat152;
	}
	/**
	 * No accessor pair for 153.
	 */
	public int getCat154() {
		return cat154;
	}
	public void setCat154(int cat154) {
		this.cat154 = cat154;
	}
	public int getCat155() {
		return cat155;
	}
	public void setCat155(int cat155) {
		this.cat155 = cat155;
	}
	public int getCat156() {
		return cat156;
	}
	public void setCat156(int cat156) {
		this.cat156 = cat156;
	}
	public int getCat157() {
		return cat157;
	}
	public void setCat157(int cat157) {
		this.cat157 = cat157;
	}
	public int getCat158() {
		return cat158;
	}
	public void setCat158(int cat158) {
		this.cat158 = cat158;
	}
	/**
	 * No accessor pair for 159.
	 */
	public int getCat160() {
		return cat160;
	}
	public void setCat160(int cat160) {
		this.cat160 = cat160;
	}
	public int getCat161() {
		return cat161;
	}
	public void setCat161(int cat161) {
		this.cat161 = cat161;
	}
	public int getCat162() {
		return cat162;
	}
	public void setCat162(int cat162) {
		this.cat162 = cat162;
	}
	public int getCat163() {
		return cat163;
	}
	public void setCat163(int cat163) {
		this.cat163 = cat163;
	}
	public int getCat164() {
		return cat164;
	}
	public void setCat164(int cat164) {
		this.cat164 = cat164;
	}
	public int getCat165() {
		return cat165;
	}
	public void setCat165(int cat165) {
		this.cat165 = cat165;
	}
	public int getCat166() {
		return cat166;
	}
	public void setCat166(int cat166) {
		this.cat166 = cat166;
	}
	/**
	 * Neither 167 nor 168 has an accessor pair, so this getter follows getCat166 in the numbering.
	 */
	public int getCat169() {
		return cat169;
	}
	public void setCat169(int cat169) {
		this.cat169 = cat169;
	}
	public int getCat170() {
		return cat170;
	}
	public void setCat170(int cat170) {
		this.cat170 = cat170;
	}
	public int getCat171() {
		return cat171;
	}
	public void setCat171(int cat171) {
		this.cat171 = cat171;
	}
	public int getCat172() {
		return cat172;
	}
	public void setCat172(int cat172) {
		this.cat172 = cat172;
	}
	public int getCat173() {
		return cat173;
	}
	public void setCat173(int cat173) {
		this.cat173 = cat173;
	}
	/**
	 * No accessor pair for 174.
	 */
	public int getCat175() {
		return cat175;
	}
	public void setCat175(int cat175) {
		this.cat175 = cat175;
	}
	public int getCat176() {
		return cat176;
	}
	public void setCat176(int cat176) {
		this.cat176 = cat176;
	}
	public int getCat177() {
		return cat177;
	}
	public void setCat177(int cat177) {
		this.cat177 = cat177;
	}
	public int getCat178() {
		return cat178;
	}
	public void setCat178(int cat178) {
		this.cat178 = cat178;
	}
	public int getCat179() {
		return cat179;
	}
	public void setCat179(int cat179) {
		this.cat179 = cat179;
	}
	public int getCat180() {
		return cat180;
	}
	public void setCat180(int cat180) {
		this.cat180 = cat180;
	}
	public int getCat181() {
		return cat181;
	}
	public void setCat181(int cat181) {
		this.cat181 = cat181;
	}
	/**
	 * No accessor pair for 182.
	 */
	public int getCat183() {
		return cat183;
	}
	public void setCat183(int cat183) {
		this.cat183 = cat183;
	}
	public int getCat184() {
		return cat184;
	}
	public void setCat184(int cat184) {
		this.cat184 = cat184;
	}
	public int getCat185() {
		return cat185;
	}
	public void setCat185(int cat185) {
		this.cat185 = cat185;
	}
	public int getCat186() {
		return cat186;
	}
	public void setCat186(int cat186) {
		this.cat186 = cat186;
	}
	public int getCat187() {
		return cat187;
	}
	public void setCat187(int cat187) {
		this.cat187 = cat187;
	}
	public int getCat188() {
		return cat188;
	}
	public void setCat188(int cat188) {
		this.cat188 = cat188;
	}
	public int getCat189() {
		return cat189;
	}
	public void setCat189(int cat189) {
		this.cat189 = cat189;
	}
	public int getCat190() {
		return cat190;
	}
	public void setCat190(int cat190) {
		this.cat190 = cat190;
	}
	public int getCat191() {
		return cat191;
	}
	public void setCat191(int cat191) {
		this.cat191 = cat191;
	}
	public int getCat192() {
		return cat192;
	}
	public void setCat192(int cat192) {
		this.cat192 = cat192;
	}
	public int getCat193() {
		return cat193;
	}
	public void setCat193(int cat193) {
		this.cat193 = cat193;
	}
	/**
	 * No accessor pairs for 194 and 195.
	 */
	public int getCat196() {
		return cat196;
	}
	public void setCat196(int cat196) {
		this.cat196 = cat196;
	}
	public int getCat197() {
		return cat197;
	}
	public void setCat197(int cat197) {
		this.cat197 = cat197;
	}
	public int getCat198() {
		return cat198;
	}
	public void setCat198(int cat198) {
		this.cat198 = cat198;
	}
	public int getCat199() {
		return cat199;
	}
	public void setCat199(int cat199) {
		this.cat199 = cat199;
	}
	public int getCat200() {
		return cat200;
	}
	public void setCat200(int cat200) {
		this.cat200 = cat200;
	}
	public int getCat201() {
		return cat201;
	}
	public void setCat201(int cat201) {
		this.cat201 = cat201;
	}
	public int getCat202() {
		return cat202;
	}
	public void setCat202(int cat202) {
		this.cat202 = cat202;
	}
	public int getCat203() {
		return cat203;
	}
	public void setCat203(int cat203) {
		this.cat203 = cat203;
	}
	public int getCat204() {
		return cat204;
	}
	public void setCat204(int cat204) {
		this.cat204 = cat204;
	}
	public int getCat205() {
		return cat205;
	}
	public void setCat205(int cat205) {
		this.cat205 = cat205;
	}
	public int getCat206() {
		return cat206;
	}
	public void setCat206(int cat206) {
		this.cat206 = cat206;
	}
	public int getCat207() {
		return cat207;
	}
	public void setCat207(int cat207) {
		this.cat207 = cat207;
	}
	public int getCat208() {
		return cat208;
	}
	public void setCat208(int cat208) {
		this.cat208 = cat208;
	}
	public int getCat209() {
		return cat209;
	}
	public void setCat209(int cat209) {
		this.cat209 = cat209;
	}
	public int getCat210() {
		return cat210;
	}
	public void setCat210(int cat210) {
		this.cat210 = cat210;
	}
	public int getCat211() {
		return cat211;
	}
	public void setCat211(int cat211) {
		this.cat211 = cat211;
	}
	public int getCat212() {
		return cat212;
	}
	public void setCat212(int cat212) {
		this.cat212 = cat212;
	}
	public int getCat213() {
		return cat213;
	}
	public void setCat213(int cat213) {
		this.cat213 = cat213;
	}
	public int getCat214() {
		return cat214;
	}
	public void setCat214(int cat214) {
		this.cat214 = cat214;
	}
	public int getCat215() {
		return cat215;
	}
	public void setCat215(int cat215) {
		this.cat215 = cat215;
	}
	public int getCat216() {
		return cat216;
	}
	public void setCat216(int cat216) {
		this.cat216 = cat216;
	}
	public int getCat217() {
		return cat217;
	}
	public void setCat217(int cat217) {
		this.cat217 = cat217;
	}
	public int getCat218() {
		return cat218;
	}
	public void setCat218(int cat218) {
		this.cat218 = cat218;
	}
	public int getCat219() {
		return cat219;
	}
	public void setCat219(int cat219) {
		this.cat219 = cat219;
	}
	public int getCat220() {
		return cat220;
	}
	public void setCat220(int cat220) {
		this.cat220 = cat220;
	}
	public int getCat221() {
		return cat221;
	}
	public void setCat221(int cat221) {
		this.cat221 = cat221;
	}
	public int getCat222() {
		return cat222;
	}
	public void setCat222(int cat222) {
		this.cat222 = cat222;
	}
	public int getCat223() {
		return cat223;
	}
	public void setCat223(int cat223) {
		this.cat223 = cat223;
	}
	public int getCat224() {
		return cat224;
	}
	public void setCat224(int cat224) {
		this.cat224 = cat224;
	}
	public int getCat225() {
		return cat225;
	}
	public void setCat225(int cat225) {
		this.cat225 = cat225;
	}
	public int getCat226() {
		return cat226;
	}
	public void setCat226(int cat226) {
		this.cat226 = cat226;
	}
	public int getCat227() {
		return cat227;
	}
	public void setCat227(int cat227) {
		this.cat227 = cat227;
	}
	/**
	 * No accessor pair for 228.
	 */
	public int getCat229() {
		return cat229;
	}
	public void setCat229(int cat229) {
		this.cat229 = cat229;
	}
	public int getCat230() {
		return cat230;
	}
	public void setCat230(int cat230) {
		this.cat230 = cat230;
	}
	public int getCat231() {
		return cat231;
	}
	public void setCat231(int cat231) {
		this.cat231 = cat231;
	}
	public int getCat232() {
		return cat232;
	}
	public void setCat232(int cat232) {
		this.cat232 = cat232;
	}
	public int getCat233() {
		return cat233;
	}
	public void setCat233(int cat233) {
		this.cat233 = cat233;
	}
	public int getCat234() {
		return cat234;
	}
	public void setCat234(int cat234) {
		this.cat234 = cat234;
	}
	public int getCat235() {
		return cat235;
	}
	public void setCat235(int cat235) {
		this.cat235 = cat235;
	}
	public int getCat236() {
		return cat236;
	}
	public void setCat236(int cat236) {
		this.cat236 = cat236;
	}
	public int getCat237() {
		return cat237;
	}
	public void setCat237(int cat237) {
		this.cat237 = cat237;
	}
	public int getCat238() {
		return cat238;
	}
	public void setCat238(int cat238) {
		this.cat238 = cat238;
	}
	public int getCat239() {
		return cat239;
	}
	public void setCat239(int cat239) {
		this.cat239 = cat239;
	}
	public int getCat240() {
		return cat240;
	}
	public void setCat240(int cat240) {
		this.cat240 = cat240;
	}
	public int getCat241() {
		return cat241;
	}
	public void setCat241(int cat241) {
		this.cat241 = cat241;
	}
	public int getCat242() {
		return cat242;
	}
	public void setCat242(int cat242) {
		this.cat242 = cat242;
	}
	public int getCat243() {
		return cat243;
	}
	public void setCat243(int cat243) {
		this.cat243 = cat243;
	}
	public int getCat244() {
		return cat244;
	}
	public void setCat244(int cat244) {
		this.cat244 = cat244;
	}
	public int getCat245() {
		return cat245;
	}
	public void setCat245(int cat245) {
		this.cat245 = cat245;
	}
	public int getCat246() {
		return cat246;
	}
	public void setCat246(int cat246) {
		this.cat246 = cat246;
	}
	public int getCat247() {
		return cat247;
	}
	public void setCat247(int cat247) {
		this.cat247 = cat247;
	}
	public int getCat248() {
		return cat248;
	}
	public void setCat248(int cat248) {
		this.cat248 = cat248;
	}
	public int getCat249() {
		return cat249;
	}
	public void setCat249(int cat249) {
		this.cat249 = cat249;
	}
	public int getCat250() {
		return cat250;
	}
	public void setCat250(int cat250) {
		this.cat250 = cat250;
	}
	public int getCat251() {
		return cat251;
	}
	public void setCat251(int cat251) {
		this.cat251 = cat251;
	}
	public int getCat252() {
		return cat252;
	}
	public void setCat252(int cat252) {
		this.cat252 = cat252;
	}
	public int getCat253() {
		return cat253;
	}
	public void setCat253(int cat253) {
		this.cat253 = cat253;
	}
	public int getCat254() {
		return cat254;
	}
	public void setCat254(int cat254) {
		this.cat254 = cat254;
	}
	public int getCat255() {
		return cat255;
	}
	public void setCat255(int cat255) {
		this.cat255 = cat255;
	}
	public int getCat256() {
		return cat256;
	}
	public void setCat256(int cat256) {
		this.cat256 = cat256;
	}
	public int getCat257() {
		return cat257;
	}
	public void setCat257(int cat257) {
		this.cat257 = cat257;
	}
	public int getCat258() {
		return cat258;
	}
	public void setCat258(int cat258) {
		this.cat258 = cat258;
	}
	public int getCat259() {
		return cat259;
	}
	public void setCat259(int cat259) {
		this.cat259 = cat259;
	}
	public int getCat260() {
		return cat260;
	}
	public void setCat260(int cat260) {
		this.cat260 = cat260;
	}
	public int getCat261() {
		return cat261;
	}
	public void setCat261(int cat261) {
		this.cat261 = cat261;
	}
	public int getCat262() {
		return cat262;
	}
	public void setCat262(int cat262) {
		this.cat262 = cat262;
	}
	public int getCat263() {
		return cat263;
	}
	public void setCat263(int cat263) {
		this.cat263 = cat263;
	}
	public int getCat264() {
		return cat264;
	}
	public void setCat264(int cat264) {
		this.cat264 = cat264;
	}
	public int getCat265() {
		return cat265;
	}
	public void setCat265(int cat265) {
		this.cat265 = cat265;
	}
	public int getCat266() {
		return cat266;
	}
	public void setCat266(int cat266) {
		this.cat266 = cat266;
	}
	public int getCat267() {
		return cat267;
	}
	public void setCat267(int cat267) {
		this.cat267 = cat267;
	}
	public int getCat268() {
		return cat268;
	}
	public void setCat268(int cat268) {
		this.cat268 = cat268;
	}
	public int getCat269() {
		return cat269;
	}
	public void setCat269(int cat269) {
		this.cat269 = cat269;
	}
	public int getCat270() {
		return cat270;
	}
	public void setCat270(int cat270) {
		this.cat270 = cat270;
	}
	public int getCat271() {
		return cat271;
	}
	public void setCat271(int cat271) {
		this.cat271 = cat271;
	}
	public int getCat272() {
		return cat272;
	}
	public void setCat272(int cat272) {
		this.cat272 = cat272;
	}
	public int getCat273() {
		return cat273;
	}
	public void setCat273(int cat273) {
		this.cat273 = cat273;
	}
	public int getCat274() {
		return cat274;
	}
	public void setCat274(int cat274) {
		this.cat274 = cat274;
	}
	public int getCat275() {
		return cat275;
	}
	public void setCat275(int cat275) {
		this.cat275 = cat275;
	}
	/**
	 * No accessor pair for 276.
	 */
	public int getCat277() {
		return cat277;
	}
	public void setCat277(int cat277) {
		this.cat277 = cat277;
	}
	public int getCat278() {
		return cat278;
	}
	public void setCat278(int cat278) {
		this.cat278 = cat278;
	}
	public int getCat279() {
		return cat279;
	}
	public void setCat279(int cat279) {
		this.cat279 = cat279;
	}
	public int getCat280() {
		return cat280;
	}
	public void setCat280(int cat280) {
		this.cat280 = cat280;
	}
	/**
	 * Accessor pairs for 281, 282 and 283 are not declared; this getter follows getCat280.
	 */
	public int getCat284() {
		return cat284;
	}
	public void setCat284(int cat284) {
		this.cat284 = cat284;
	}
	public int getCat285() {
		return cat285;
	}
	public void setCat285(int cat285) {
		this.cat285 = cat285;
	}
	public int getCat286() {
		return cat286;
	}
	public void setCat286(int cat286) {
		this.cat286 = cat286;
	}
	public int getCat287() {
		return cat287;
	}
	public void setCat287(int cat287) {
		this.cat287 = cat287;
	}
	public int getCat288() {
		return cat288;
	}
	public void setCat288(int cat288) {
		this.cat288 = cat288;
	}
	public int getCat289() {
		return cat289;
	}
	public void setCat289(int cat289) {
		this.cat289 = cat289;
	}
	public int getCat290() {
		return cat290;
	}
	public void setCat290(int cat290) {
		this.cat290 = cat290;
	}
	public int getCat291() {
		return cat291;
	}
	public void setCat291(int cat291) {
		this.cat291 = cat291;
	}
	public int getCat292() {
		return cat292;
	}
	public void setCat292(int cat292) {
		this.cat292 = cat292;
	}
	public int getCat293() {
		return cat293;
	}
	public void setCat293(int cat293) {
		this.cat293 = cat293;
	}
	public int getCat294() {
		return cat294;
	}
	public void setCat294(int cat294) {
		this.cat294 = cat294;
	}
	public int getCat295() {
		return cat295;
	}
	public void setCat295(int cat295) {
		this.cat295 = cat295;
	}
	public int getCat296() {
		return cat296;
	}
	public void setCat296(int cat296) {
		this.cat296 = cat296;
	}
	public int getCat297() {
		return cat297;
	}
	public void setCat297(int cat297) {
		this.cat297 = cat297;
	}
	public int getCat298() {
		return cat298;
	}
	public void setCat298(int cat298) {
		this.cat298 = cat298;
	}
	public int getCat299() {
		return cat299;
	}
	public void setCat299(int cat299) {
		this.cat299 = cat299;
	}
	public int getCat300() {
		return cat300;
	}
	public void setCat300(int cat300) {
		this.cat300 = cat300;
	}
	public int getCat301() {
		return cat301;
	}
	public void setCat301(int cat301) {
		this.cat301 = cat301;
	}
	public int getCat302() {
		return cat302;
	}
	public void setCat302(int cat302) {
		this.cat302 = cat302;
	}
	public int getCat303() {
		return cat303;
	}
	public void setCat303(int cat303) {
		this.cat303 = cat303;
	}
	public int getCat304() {
		return cat304;
	}
	public void setCat304(int cat304) {
		this.cat304 = cat304;
	}
	public int getCat305() {
		return cat305;
	}
	public void setCat305(int cat305) {
		this.cat305 = cat305;
	}
	public int getCat306() {
		return cat306;
	}
	public void setCat306(int cat306) {
		this.cat306 = cat306;
	}
	public int getCat307() {
		return cat307;
	}
	public void setCat307(int cat307) {
		this.cat307 = cat307;
	}
	public int getCat308() {
		return cat308;
	}
	public void setCat308(int cat308) {
		this.cat308 = cat308;
	}
	public int getCat309() {
		return cat309;
	}
	public void setCat309(int cat309) {
		this.cat309 = cat309;
	}
	public int getCat310() {
		return cat310;
	}
	public void setCat310(int cat310) {
		this.cat310 = cat310;
	}
	public int getCat311() {
		return cat311;
	}
	public void setCat311(int cat311) {
		this.cat311 = cat311;
	}
	public int getCat312() {
		return cat312;
	}
	public void setCat312(int cat312) {
		this.cat312 = cat312;
	}
	public int getCat313() {
		return cat313;
	}
	public void setCat313(int cat313) {
		this.cat313 = cat313;
	}
	public int getCat314() {
		return cat314;
	}
	public void setCat314(int cat314) {
		this.cat314 = cat314;
	}
	public int getCat315() {
		return cat315;
	}
	public void setCat315(int cat315) {
		this.cat315 = cat315;
	}
	public int getCat316() {
		return cat316;
	}
	public void setCat316(int cat316) {
		this.cat316 = cat316;
	}
	public int getCat317() {
		return cat317;
	}
	public void setCat317(int cat317) {
		this.cat317 = cat317;
	}
	public int getCat318() {
		return cat318;
	}
	public void setCat318(int cat318) {
		this.cat318 = cat318;
	}
	public int getCat319() {
		return cat319;
	}
	public void setCat319(int cat319) {
		this.cat319 = cat319;
	}
	public int getCat320() {
		return cat320;
	}
	public void setCat320(int cat320) {
		this.cat320 = cat320;
	}
	public int getCat321() {
		return cat321;
	}
	public void setCat321(int cat321) {
		this.cat321 = cat321;
	}
	public int getCat322() {
		return cat322;
	}
	public void setCat322(int cat322) {
		this.cat322 = cat322;
	}
	public int getCat323() {
		return cat323;
	}
	public void setCat323(int cat323) {
		this.cat323 = cat323;
	}
	public int getCat324() {
		return cat324;
	}
	public void setCat324(int cat324) {
		this.cat324 = cat324;
	}
	public int getCat325() {
		return cat325;
	}
	public void setCat325(int cat325) {
		this.cat325 = cat325;
	}
	public int getCat326() {
		return cat326;
	}
	public void setCat326(int cat326) {
		this.cat326 = cat326;
	}
	public int getCat327() {
		return cat327;
	}
	public void setCat327(int cat327) {
		this.cat327 = cat327;
	}
	public int getCat328() {
		return cat328;
	}
	public void setCat328(int cat328) {
		this.cat328 = cat328;
	}
	public int getCat329() {
		return cat329;
	}
	public void setCat329(int cat329) {
		this.cat329 = cat329;
	}
	public int getCat330() {
		return cat330;
	}
	public void setCat330(int cat330) {
		this.cat330 = cat330;
	}
	public int getCat331() {
		return cat331;
	}
	public void setCat331(int cat331) {
		this.cat331 = cat331;
	}
	/**
	 * No accessor pair for 332.
	 */
	public int getCat333() {
		return cat333;
	}
	public void setCat333(int cat333) {
		this.cat333 = cat333;
	}
	public int getCat334() {
		return cat334;
	}
	public void setCat334(int cat334) {
		this.cat334 = cat334;
	}
	public int getCat335() {
		return cat335;
	}
	public void setCat335(int cat335) {
		this.cat335 = cat335;
	}
	public int getCat336() {
		return cat336;
	}
	public void setCat336(int cat336) {
		this.cat336 = cat336;
	}
	public int getCat337() {
		return cat337;
	}
	public void setCat337(int cat337) {
		this.cat337 = cat337;
	}
	public int getCat338() {
		return cat338;
	}
	public void setCat338(int cat338) {
		this.cat338 = cat338;
	}
	public int getCat339() {
		return cat339;
	}
	public void setCat339(int cat339) {
		this.cat339 = cat339;
	}
	public int getCat340() {
		return cat340;
	}
	public void setCat340(int cat340) {
		this.cat340 = cat340;
	}
	public int getCat341() {
		return cat341;
	}
	public void setCat341(int cat341) {
		this.cat341 = cat341;
	}
	public int getCat342() {
		return cat342;
	}
	public void setCat342(int cat342) {
		this.cat342 = cat342;
	}
	public int getCat343() {
		return cat343;
	}
	public void setCat343(int cat343) {
		this.cat343 = cat343;
	}
	public int getCat344() {
		return cat344;
	}
	public void setCat344(int cat344) {
		this.cat344 = cat344;
	}
	public int getCat345() {
		return cat345;
	}
	public void setCat345(int cat345) {
		this.cat345 = cat345;
	}
	public int getCat346() {
		return cat346;
	}
	public void setCat346(int cat346) {
		this.cat346 = cat346;
	}
	public int getCat347() {
		return cat347;
	}
	public void setCat347(int cat347) {
		this.cat347 = cat347;
	}
	public int getCat348() {
		return cat348;
	}
	public void setCat348(int cat348) {
		this.cat348 = cat348;
	}
	public int getCat349() {
		return cat349;
	}
	public void setCat349(int cat349) {
		this.cat349 = cat349;
	}
	public int getCat350() {
		return cat350;
	}
	public void setCat350(int cat350) {
		this.cat350 = cat350;
	}
	public int getCat351() {
		return cat351;
	}
	public void setCat351(int cat351) {
		this.cat351 = cat351;
	}
	public int getCat352() {
		return cat352;
	}
	public void setCat352(int cat352) {
		this.cat352 = cat352;
	}
	/**
	 * No accessor pair for 353.
	 */
	public int getCat354() {
		return cat354;
	}
	public void setCat354(int cat354) {
		this.cat354 = cat354;
	}
	public int getCat355() {
		return cat355;
	}
	public void setCat355(int cat355) {
		this.cat355 = cat355;
	}
	public int getCat356() {
		return cat356;
	}
	public void setCat356(int cat356) {
		this.cat356 = cat356;
	}
	public int getCat357() {
		return cat357;
	}
	public void setCat357(int cat357) {
		this.cat357 = cat357;
	}
	public int getCat358() {
		return cat358;
	}
	public void setCat358(int cat358) {
		this.cat358 = cat358;
	}
	public int getCat359() {
		return cat359;
	}
	public void setCat359(int cat359) {
		this.cat359 = cat359;
	}
	public int getCat360() {
		return cat360;
	}
	public void setCat360(int cat360) {
		this.cat360 = cat360;
	}
	public int getCat361() {
		return cat361;
	}
	public void setCat361(int cat361) {
		this.cat361 = cat361;
	}
	public int getCat362() {
		return cat362;
	}
	public void setCat362(int cat362) {
		this.cat362 = cat362;
	}
	public int getCat363() {
		return cat363;
	}
	public void setCat363(int cat363) {
		this.cat363 = cat363;
	}
	public int getCat364() {
		return cat364;
	}
	public void setCat364(int cat364) {
		this.cat364 = cat364;
	}
	public int getCat365() {
		return cat365;
	}
	public void setCat365(int cat365) {
		this.cat365 = cat365;
	}
	public int getCat366() {
		return cat366;
	}
	public void setCat366(int cat366) {
		this.cat366 = cat366;
	}
	/**
	 * No accessor pair for 367.
	 */
	public int getCat368() {
		return cat368;
	}
	public void setCat368(int cat368) {
		this.cat368 = cat368;
	}
	public int getCat369() {
		return cat369;
	}
	public void setCat369(int cat369) {
		this.cat369 = cat369;
	}
	public int getCat370() {
		return cat370;
	}
	public void setCat370(int cat370) {
		this.cat370 = cat370;
	}
	public int getCat371() {
		return cat371;
	}
	public void setCat371(int cat371) {
		this.cat371 = cat371;
	}
	public int getCat372() {
		return cat372;
	}
	public void setCat372(int cat372) {
		this.cat372 = cat372;
	}
	public int getCat373() {
		return cat373;
	}
	public void setCat373(int cat373) {
		this.cat373 = cat373;
	}
	public int getCat374() {
		return cat374;
	}
	public void setCat374(int cat374) {
		this.cat374 = cat374;
	}
	public int getCat375() {
		return cat375;
	}
	public void setCat375(int cat375) {
		this.cat375 = cat375;
	}
	public int getCat376() {
		return cat376;
	}
	public void setCat376(int cat376) {
		this.cat376 = cat376;
	}
	public int getCat377() {
		return cat377;
	}
	public void setCat377(int cat377) {
		this.cat377 = cat377;
	}
	public int getCat378() {
		return cat378;
	}
	public void setCat378(int cat378) {
		this.cat378 = cat378;
	}
	public int getCat379() {
		return cat379;
	}
	public void setCat379(int cat379) {
		this.cat379 = cat379;
	}
	public int getCat380() {
		return cat380;
	}
	public void setCat380(int cat380) {
		this.cat380 = cat380;
	}
	public int getCat381() {
		return cat381;
	}
	public void setCat381(int cat381) {
		this.cat381 = cat381;
	}
	public int getCat382() {
		return cat382;
	}
	public void setCat382(int cat382) {
		this.cat382 = cat382;
	}
	public int getCat383() {
		return cat383;
	}
	public void setCat383(int cat383) {
		this.cat383 = cat383;
	}
	public int getCat384() {
		return cat384;
	}
	public void setCat384(int cat384) {
		this.cat384 = cat384;
	}
	public int getCat385() {
		return cat385;
	}
	public void setCat385(int cat385) {
		this.cat385 = cat385;
	}
	public int getCat386() {
		return cat386;
	}
	public void setCat386(int cat386) {
		this.cat386 = cat386;
	}
	public int getCat387() {
		return cat387;
	}
	public void setCat387(int cat387) {
		this.cat387 = cat387;
	}
	public int getCat388() {
		return cat388;
	}
	public void setCat388(int cat388) {
		this.cat388 = cat388;
	}
	public int getCat389() {
		return cat389;
	}
	public void setCat389(int cat389) {
		this.cat389 = cat389;
	}
	public int getCat390() {
		return cat390;
	}
	public void setCat390(int cat390) {
		this.cat390 = cat390;
	}
	public int getCat391() {
		return cat391;
	}
	public void setCat391(int cat391) {
		this.cat391 = cat391;
	}
	public int getCat392() {
		return cat392;
	}
	public void setCat392(int cat392) {
		this.cat392 = cat392;
	}
	public int getCat393() {
		return cat393;
	}
	public void setCat393(int cat393) {
		this.cat393 = cat393;
	}
	public int getCat394() {
		return cat394;
	}
	public void setCat394(int cat394) {
		this.cat394 = cat394;
	}
	public int getCat395() {
		return cat395;
	}
	public void setCat395(int cat395) {
		this.cat395 = cat395;
	}
	public int getCat396() {
		return cat396;
	}
	public void setCat396(int cat396) {
		this.cat396 = cat396;
	}
	public int getCat397() {
		return cat397;
	}
	public void setCat397(int cat397) {
		this.cat397 = cat397;
	}
	public int getCat398() {
		return cat398;
	}
	public void setCat398(int cat398) {
		this.cat398 = cat398;
	}
	public int getCat399() {
		return cat399;
	}
	public void setCat399(int cat399) {
		this.cat399 = cat399;
	}
	public int getCat400() {
		return cat400;
	}
	public void setCat400(int cat400) {
		this.cat400 = cat400;
	}
	public int getCat401() {
		return cat401;
	}
	public void setCat401(int cat401) {
		this.cat401 = cat401;
	}
	public int getCat402() {
		return cat402;
	}
	public void setCat402(int cat402) {
		this.cat402 = cat402;
	}
	public int getCat403() {
		return cat403;
	}
	public void setCat403(int cat403) {
		this.cat403 = cat403;
	}
	public int getCat404() {
		return cat404;
	}
	public void setCat404(int cat404) {
		this.cat404 = cat404;
	}
	public int getCat405() {
		return cat405;
	}
	public void setCat405(int cat405) {
		this.cat405 = cat405;
	}
	public int getCat406() {
		return cat406;
	}
	public void setCat406(int cat406) {
		this.cat406 = cat406;
	}
	public int getCat407() {
		return cat407;
	}
	public void setCat407(int cat407) {
		this.cat407 = cat407;
	}
	public int getCat408() {
		return cat408;
	}
	public void setCat408(int cat408) {
		this.cat408 = cat408;
	}
	public int getCat409() {
		return cat409;
	}
	public void setCat409(int cat409) {
		this.cat409 = cat409;
	}
	/**
	 * After getCat409 the numbering resumes here, so name-built lookups for any number from 410 to
	 * 440 fail.
	 */
	public int getCat441() {
		return cat441;
	}
	public void setCat441(int cat441) {
		this.cat441 = cat441;
	}
	/**
	 * No accessor pair for 442.
	 */
	public int getCat443() {
		return cat443;
	}
	public void setCat443(int cat443) {
		this.cat443 = cat443;
	}
	public int getCat444() {
		return cat444;
	}
	public void setCat444(int cat444) {
		this.cat444 = cat444;
	}
	public int getCat445() {
		return cat445;
	}
	public void setCat445(int cat445) {
		this.cat445 = cat445;
	}
	public int getCat446() {
		return cat446;
	}
	public void setCat446(int cat446) {
		this.cat446 = cat446;
	}
	public int getCat447() {
		return cat447;
	}
	public void setCat447(int cat447) {
		this.cat447 = cat447;
	}
	public int getCat448() {
		return cat448;
	}
	public void setCat448(int cat448) {
		this.cat448 = cat448;
	}
	public int getCat449() {
		return cat449;
	}
	public void setCat449(int cat449) {
		this.cat449 = cat449;
	}
	public int getCat450() {
		return cat450;
	}
	public void setCat450(int cat450) {
		this.cat450 = cat450;
	}
	public int getCat451() {
		return cat451;
	}
	public void setCat451(int cat451) {
		this.cat451 = cat451;
	}
	public int getCat452() {
		return cat452;
	}
	public void setCat452(int cat452) {
		this.cat452 = cat452;
	}
	public int getCat453() {
		return cat453;
	}
	public void setCat453(int cat453) {
		this.cat453 = cat453;
	}
	public int getCat454() {
		return cat454;
	}
	public void setCat454(int cat454) {
		this.cat454 = cat454;
	}
	public int getCat455() {
		return cat455;
	}
	public void setCat455(int cat455) {
		this.cat455 = cat455;
	}
	public int getCat456() {
		return cat456;
	}
	public void setCat456(int cat456) {
		this.cat456 = cat456;
	}
	public int getCat457() {
		return cat457;
	}
	public void setCat457(int cat457) {
		this.cat457 = cat457;
	}
	public int getCat458() {
		return cat458;
	}
	public void setCat458(int cat458) {
		this.cat458 = cat458;
	}
	public int getCat459() {
		return cat459;
	}
	public void setCat459(int cat459) {
		this.cat459 = cat459;
	}
	public int getCat460() {
		return cat460;
	}
	public void setCat460(int cat460) {
		this.cat460 = cat460;
	}
	public int getCat461() {
		return cat461;
	}
	public void setCat461(int cat461) {
		this.cat461 = cat461;
	}
	public int getCat462() {
		return cat462;
	}
	public void setCat462(int cat462) {
		this.cat462 = cat462;
	}
	public int getCat463() {
		return cat463;
	}
	public void setCat463(int cat463) {
		this.cat463 = cat463;
	}
	public int getCat464() {
		return cat464;
	}
	public void setCat464(int cat464) {
		this.cat464 = cat464;
	}
	public int getCat465() {
		return cat465;
	}
	public void setCat465(int cat465) {
		this.cat465 = cat465;
	}
	public int getCat466() {
		return cat466;
	}
	public void setCat466(int cat466) {
		this.cat466 = cat466;
	}
	public int getCat467() {
		return cat467;
	}
	public void setCat467(int cat467) {
		this.cat467 = cat467;
	}
	public int getCat468() {
		return cat468;
	}
	public void setCat468(int cat468) {
		this.cat468 = cat468;
	}
	public int getCat469() {
		return cat469;
	}
	public void setCat469(int cat469) {
		this.cat469 = cat469;
	}
	public int getCat470() {
		return cat470;
	}
	public void setCat470(int cat470) {
		this.cat470 = cat470;
	}
	public int getCat471() {
		return cat471;
	}
	public void setCat471(int cat471) {
		this.cat471 = cat471;
	}
	public int getCat472() {
		return cat472;
	}
	public void setCat472(int cat472) {
		this.cat472 = cat472;
	}
	public int getCat473() {
		return cat473;
	}
	public void setCat473(int cat473) {
		this.cat473 = cat473;
	}
	public int getCat474() {
		return cat474;
	}
	public void setCat474(int cat474) {
		this.cat474 = cat474;
	}
	public int getCat475() {
		return cat475;
	}
	public void setCat475(int cat475) {
		this.cat475 = cat475;
	}
	public int getCat476() {
		return cat476;
	}
	public void setCat476(int cat476) {
		this.cat476 = cat476;
	}
	public int getCat477() {
		return cat477;
	}
	public void setCat477(int cat477) {
		this.cat477 = cat477;
	}
	public int getCat478() {
		return cat478;
	}
	public void setCat478(int cat478) {
		this.cat478 = cat478;
	}
	public int getCat479() {
		return cat479;
	}
	public void setCat479(int cat479) {
		this.cat479 = cat479;
	}
	public int getCat480() {
		return cat480;
	}
	public void setCat480(int cat480) {
		this.cat480 = cat480;
	}
	public int getCat481() {
		return cat481;
	}
	public void setCat481(int cat481) {
		this.cat481 = cat481;
	}
	public int getCat482() {
		return cat482;
	}
	public void setCat482(int cat482) {
		this.cat482 = cat482;
	}
	public int getCat483() {
		return cat483;
	}
	public void setCat483(int cat483) {
		this.cat483 = cat483;
	}
	public int getCat484() {
		return cat484;
	}
	public void setCat484(int cat484) {
		this.cat484 = cat484;
	}
	public int getCat485() {
		return cat485;
	}
	public void setCat485(int cat485) {
		this.cat485 = cat485;
	}
	public int getCat486() {
		return cat486;
	}
	public void setCat486(int cat486) {
		this.cat486 = cat486;
	}
	public int getCat487() {
		return cat487;
	}
	public void setCat487(int cat487) {
		this.cat487 = cat487;
	}
	public int getCat488() {
		return cat488;
	}
	public void setCat488(int cat488) {
		this.cat488 = cat488;
	}
	public int getCat489() {
		return cat489;
	}
	public void setCat489(int cat489) {
		this.cat489 = cat489;
	}
	public int getCat490() {
		return cat490;
	}
	public void setCat490(int cat490) {
		this.cat490 = cat490;
	}
	public int getCat491() {
		return cat491;
	}
	public void setCat491(int cat491) {
		this.cat491 = cat491;
	}
	public int getCat492() {
		return cat492;
	}
	public void setCat492(int cat492) {
		this.cat492 = cat492;
	}
	public int getCat493() {
		return cat493;
	}
	public void setCat493(int cat493) {
		this.cat493 = cat493;
	}
	/**
	 * Last numbered getter; a lookup for getCat495 or higher finds no method.
	 */
	public int getCat494() {
		return cat494;
	}
	public void setCat494(int cat494) {
		this.cat494 = cat494;
	}
	/**
	 * Placed away from the other feature getters but behaves like them, returning the raw int,
	 * which is 0 when unset.
	 */
	public int getFeatureDessert() {
		return featureDessert;
	}
	/**
	 * Stores any int with no check against the FEATURE_VALUE constants.
	 */
	public void setFeatureDessert(int featureDessert) {
		this.featureDessert = featureDessert;
	}
	/**
	 * Returns null until setState is called with a non-null string.
	 */
	public String getState() {
		return state;
	}
	/**
	 * Accepts null, which puts the record back in the same state as a newly built one for this
	 * field.
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	//Related
	public int getRelatedTeam() {
		return relatedTeam;
	}
	/**
	 * Stores the int unchanged; 0 is what an unset record reports.
	 */
	public void setRelatedTeam(int relatedTeam) {
		this.relatedTeam = relatedTeam;
	}
	/**
	 * Returns the raw stored int, 0 when never set.
	 */
	public int getRelatedWater() {
		return relatedWater;
	}
	/**
	 * No validation; any int is kept.
	 */
	public void setRelatedWater(int relatedWater) {
		this.relatedWater = relatedWater;
	}
	/**
	 * Returns 0 until setRelatedVehicle runs.
	 */
	public int getRelatedVehicle() {
		return relatedVehicle;
	}
	/**
	 * Stores any int unchanged.
	 */
	public void setRelatedVehicle(int relatedVehicle) {
		this.relatedVehicle = relatedVehicle;
	}
	/**
	 * Returns 0 until setRelatedAnimal runs.
	 */
	public int getRelatedAnimal() {
		return relatedAnimal;
	}
	/**
	 * Stores any int unchanged; nothing checks it against the other related fields.
	 */
	public void setRelatedAnimal(int relatedAnimal) {
		this.relatedAnimal = relatedAnimal;
	}
	/**
	 * Returns the raw int for spring, 0 when never set.
	 */
	public int getSeasonSpring() {
		return seasonSpring;
	}
	/**
	 * Each season setter writes only its own field, so setting spring leaves summer, fall and
	 * winter as they were.
	 */
	public void setSeasonSpring(int seasonSpring) {
		this.seasonSpring = seasonSpring;
	}
	/**
	 * Returns 0 until setSeasonSummer runs.
	 */
	public int getSeasonSummer() {
		return seasonSummer;
	}
	public void setSeasonSummer(int seasonSummer) {
		this.seasonSummer = seasonSummer;
	}
	/**
	 * Returns 0 until setSeasonFall runs.
	 */
	public int getSeasonFall() {
		return seasonFall;
	}
	public void setSeasonFall(int seasonFall) {
		this.seasonFall = seasonFall;
	}
	/**
	 * Returns 0 until setSeasonWinter runs.
	 */
	public int getSeasonWinter() {
		return seasonWinter;
	}
	/**
	 * Last setter in the class; like every setter here it writes a single field with no
	 * synchronization, so threads sharing an instance must coordinate their access outside this
	 * class.
	 */
	public void setSeasonWinter(int seasonWinter) {
		this.seasonWinter = seasonWinter;
	}
	
	
}
