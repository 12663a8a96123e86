/*
 * Converts a list of name-value pairs into database Property objects, one pass over the input in
 * order. Each recognised lower-camel name is turned into a single text property with a fixed
 * friendly name and a fixed tag name. Values named "images", "categories" and "dates" are gathered
 * into three lists that are appended as list properties after the loop, so they always come last.
 * Any other name is kept only when isTNPOIProp finds it in a lazily built static list of listing
 * headings, and is passed through with its own text as friendly name and its upper-cased text as
 * tag. That static list is the only shared state, and it is built once under the class lock.
 */
package com.welvotia.database.util;

import com.welvotia.database.containers.Property;
import com.welvotia.util.containers.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The class <code>PropUtil</code> holds methods and values regarding properties
 */
public class PropUtil {
	
	/**
	 * Cache of accepted heading names for isTNPOIProp. It stays null until the first call to that
	 * method fills it, and the shown code never changes it after that. It is only read or written
	 * inside the synchronized isTNPOIProp, so every thread sees either null or the full list.
	 */
	private static List<String> tnPropList = null;
	
	/**
	 * Transform a list of name-value pairs into a list of properties, mapping each known name to its friendly name,
	 * syntax and tag name. Image, category and date values are collected into one list property each.
	 * 
	 * @param nvs the name-value pairs to convert
	 * @return the resulting properties
	 */
	public static List<Property> toProps(List<NameValue> nvs) {
		// Output list. Single-value properties appear in the same order as their pairs in nvs, and
		// the three list properties from the end of the method follow them. For example, input
		// [zip, title] gives Zip, Title, Images, Categories, Date.
		List<Property> props = new ArrayList<Property>();
		
		// Multi-valued fields are collected here instead of being added one by one. Each matching
		// pair adds one entry, in input order, and duplicates are kept, so two "images" pairs with
		// the same value give a two-element list.
		List<String> imageStrs = new ArrayList<String>();
		List<String> dateStrs = new ArrayList<String>();
		List<String> catStrs = new ArrayList<String>();
		// Syntax names are passed to Property as plain strings. Every property uses the text
		// syntax except the images list, which uses the info-link syntax.
		String textSyntax = "TextSyntax";
		String infoLinkSyntax = "InfoLinkSyntax";
		
		// A null nvs throws a NullPointerException when the loop starts. A pair whose getName()
		// returns null throws on the first equals call, because each test calls equals on the name
		// itself. An empty list skips the loop and gives only the three list properties.
		for (NameValue nv : nvs) {
			
			// Arguments to addSingleProps: field name, friendly name, value, syntax, DB tag name
			
			if (nv.getName().equals("title")) {
				// Names are compared exactly and case-sensitively, and the first branch that
				// matches wins. A name seen twice adds two separate properties: two "title" pairs
				// give two Title properties, each with its own value.
				addSingleProps(props, nv.getName(), "Title", nv.getValue(), textSyntax, "TITLE");
			}
			else if (nv.getName().equals("description")) {
				addSingleProps(props, nv.getName(), "Description", nv.getValue(), textSyntax, "DESCRIPTION");
			}
			else if (nv.getName().equals("phone")) {
				addSingleProps(props, nv.getName(), "Phone", nv.getValue(), textSyntax, "PHONE");
			}
			else if (nv.getName().equals("hours")) {
				// Only the lower-case "hours" is handled here. The capitalised "Hours" is also in
				// the heading list, so it falls through to the last branch and gets friendly name
				// "Hours" and tag "HOURS" as well. Its field name then stays "Hours" rather than
				// "hours".
				addSingleProps(props, nv.getName(), "Hours", nv.getValue(), textSyntax, "HOURS");
			}
			else if (nv.getName().equals("directions")) {
				addSingleProps(props, nv.getName(), "Directions", nv.getValue(), textSyntax, "DIRECTIONS");
			}
			else if (nv.getName().equals("email")) {
				addSingleProps(props, nv.getName(), "Email", nv.getValue(), textSyntax, "EMAIL");
			}
			else if (nv.getName().equals("venueName")) {
				// The tag uses an underscore where the camel-case name has a capital letter:
				// "venueName" maps to VENUE_NAME.
				addSingleProps(props, nv.getName(), "VenueName", nv.getValue(), textSyntax, "VENUE_NAME");
			}
			else if (nv.getName().equals("website")) {
				addSingleProps(props, nv.getName(), "Website", nv.getValue(), textSyntax, "WEBSITE");
			}
			else if (nv.getName().equals("streetAddress") || nv.getName().equals("streetAddress1")) {
				// Address parts use tags with a "LOC1." prefix, so the street, city, state and zip
				// values all carry the same location prefix in their tags.
				addSingleProps(props, nv.getName(), "StreetAddress1", nv.getValue(), textSyntax, "LOC1.ADDRESS");
			}
			else if (nv.getName().equals("streetAddress2")) {
				addSingleProps(props, nv.getName(), "StreetAddress2", nv.getValue(), textSyntax, "LOC1.ADDRESS_2");
			}
			else if (nv.getName().equals("city")) {
				addSingleProps(props, nv.getName(), "City", nv.getValue(), textSyntax, "LOC1.CITY");
			}
			else if (nv.getName().equals("state")) {
				addSingleProps(props, nv.getName(), "State", nv.getValue(), textSyntax, "LOC1.STATE");
			}
			else if (nv.getName().equals("zip")) {
				addSingleProps(props, nv.getName(), "Zip", nv.getValue(), textSyntax, "LOC1.ZIP");
			}
			else if (nv.getName().equals("images")) {
				// The value is stored as it is, with no check for null or empty strings, so a null
				// value becomes a null element in the images list.
				imageStrs.add(nv.getValue());
			}
			else if (nv.getName().equals("categories")) {
				catStrs.add(nv.getValue());
			}
			else if (nv.getName().equals("dates")) {
				dateStrs.add(nv.getValue());
			} 
			else if (PropUtil.isTNPOIProp(nv.getName())) {
				// The heading text is used both as field name and friendly name, and the tag is
				// its upper-cased form with spaces and punctuation unchanged. For example, "Credit
				// Cards" becomes tag "CREDIT CARDS". String.toUpperCase() without arguments
				// follows the JVM default locale.
				addSingleProps(props, nv.getName(), nv.getName(), nv.getValue(), textSyntax, nv.getName().toUpperCase());
			}
		}
		// These three calls run on every invocation, even when no matching pairs were seen, so the
		// result always holds at least three properties. With empty input those three hold empty
		// lists. The value handed to Property is the List object itself, not a joined string.
		addSingleProps(props, "images", "Images", imageStrs, infoLinkSyntax, "IMAGE1");
		// Category values are stored under the tag "DOMAIN" with text syntax. The list keeps every
		// category pair in the order it arrived.
		addSingleProps(props, "categories", "Categories", catStrs, textSyntax, "DOMAIN");
		// The friendly name here is "Date", while the field name is "dates" and the tag is
		// "DateTime". Unlike the other tags, this tag is in mixed case.
		addSingleProps(props, "dates", "Date", dateStrs, textSyntax, "DateTime");
		
		return props;
	}
	
	/**
	 * Returns whether name exactly equals one of the listed headings, building the list on the
	 * first call. The method is static synchronized, so it locks on the PropUtil class object, and
	 * every call is serialised, including lookups long after the list is built. contains does a
	 * linear equals scan over several hundred entries. Matching is case- and space-sensitive:
	 * "Credit Cards" matches, "credit cards" does not. A null name returns false, because
	 * ArrayList.contains(null) only matches a null element and none is added.
	 */
	public static synchronized boolean isTNPOIProp(String name) {
		// Lazy one-time build. Because the whole method holds the class lock, a second thread
		// cannot see a half-filled list, and the list is never built twice.
		if (tnPropList == null) {
			// The list is assigned to the static field before it is filled. This is only safe
			// because no other code reads the field outside this lock while the adds below are
			// running.
			tnPropList = new ArrayList<String>();
			// Each add is one accepted heading. Duplicate entries would not change any result,
			// only the length of the scan. A new heading works in toProps only if its name does
			// not match an earlier branch there.
			tnPropList.add("Accessibility");
			tnPropList.add("Activities");
			tnPropList.add("Amenities");
			tnPropList.add("Amenities Available at This Location");
			tnPropList.add("Genres");
			tnPropList.add("Good for");
			tnPropList.add("Guest Rooms");
			tnPropList.add("Guest Services");
			tnPropList.add("Hospital Amenities");
			tnPropList.add("Hospital Services");
			// This capitalised entry overlaps the lower-case "hours" branch in toProps. Both
			// produce the tag HOURS, but with different field names.
			tnPropList.add("Hours");
			// After the first group of general headings, the remaining entries run roughly in
			// alphabetical order. Order has no effect on the result because contains only tests
			// membership.
			tnPropList.add("29 Minute Oil Change");
			tnPropList.add("Accent Furniture Products");
			tnPropList.add("Accounting Brands");
			tnPropList.add("Accounting Certification");
			tnPropList.add("Accounting Services");
			tnPropList.add("Addiction Treatment Services");
			tnPropList.add("Additional Phone");
			tnPropList.add("Additional Products and Services");
			tnPropList.add("Adult Education Classes");
			tnPropList.add("Adult Education Services");
			tnPropList.add("Advertising Services");
			tnPropList.add("After Hours");
			tnPropList.add("Air Conditioning Contractor Brands");
			tnPropList.add("Air Conditioning Contractor Services");
			tnPropList.add("Aircraft Supply Products");
			tnPropList.add("Akas");
			tnPropList.add("Antique Products");
			tnPropList.add("Appliance Rental Services");
			tnPropList.add("Appliance Repair Services");
			tnPropList.add("Appraisal Services");
			tnPropList.add("ATM Languages");
			tnPropList.add("Auto Dealer Services");
			tnPropList.add("Auto Part & Accessory Brands");
			tnPropList.add("Auto Part & Accessory Products");
			tnPropList.add("Auto Rental Brands");
			tnPropList.add("Auto Rental Services");
			tnPropList.add("Automotive Repair Brands");
			tnPropList.add("Automotive Repair Services");
			tnPropList.add("Automotive Services");
			tnPropList.add("Bakery Products");
			tnPropList.add("Bakery Services");
			tnPropList.add("Bakery Special Features");
			tnPropList.add("Bank Amenities");
			tnPropList.add("Bank Services");
			tnPropList.add("Bankruptcy Services");
			tnPropList.add("Bar & Club Special Features");
			tnPropList.add("Bar & Club Type of Music");
			tnPropList.add("Bar & Pub Special Features");
			tnPropList.add("Barber Services");
			tnPropList.add("Beauty Brands");
			tnPropList.add("Beauty Services");
			tnPropList.add("Bed & Bath Products");
			tnPropList.add("Bed Products");
			tnPropList.add("Bedding Products");
			tnPropList.add("Bicycle Dealer Brands");
			tnPropList.add("Bicycle Products");
			tnPropList.add("Bicycle Services");
			tnPropList.add("Billiard & Pool Hall Special Features");
			tnPropList.add("Blind Brands");
			tnPropList.add("Blind Services");
			tnPropList.add("Bookstore Products");
			tnPropList.add("Bottled Gas Products");
			tnPropList.add("Bridal Shop Services");
			tnPropList.add("Building Maintenance Services");
			tnPropList.add("Building Material Products");
			tnPropList.add("Business Consultant Services");
			tnPropList.add("Business Equipment Rental Services");
			tnPropList.add("Business Services");
			tnPropList.add("Butcher Shop Products");
			tnPropList.add("Cabinet Products");
			tnPropList.add("Cable & Satellite TV Products");
			tnPropList.add("Cable & Satellite TV Services");
			tnPropList.add("Camera Store Products");
			tnPropList.add("Campground Amenities");
			tnPropList.add("Candy Store Brands");
			tnPropList.add("Candy Store Products");
			tnPropList.add("Car Insurance Brands");
			tnPropList.add("Car Wash Services");
			tnPropList.add("Carpentry Services");
			tnPropList.add("Carpet & Rug Cleaner Services");
			tnPropList.add("Carpet & Upholstery Cleaner Services");
			tnPropList.add("Catering Services");
			tnPropList.add("Cellular Phone Company Brands");
			tnPropList.add("Cellular Phone Company Products");
			tnPropList.add("Cellular Phone Company Services");
			tnPropList.add("Check in");
			tnPropList.add("Check in Time");
			tnPropList.add("Check out");
			tnPropList.add("Check out Time");
			tnPropList.add("Child Care Services");
			tnPropList.add("Children's Clothing Products");
			tnPropList.add("Chiropractor Services");
			tnPropList.add("Clothing Accessory Products");
			tnPropList.add("Clothing Brands");
			tnPropList.add("Clothing Products");
			tnPropList.add("Coffee & Tea Shop Products");
			tnPropList.add("Coin & Stamp Dealer Products");
			tnPropList.add("Collectible Brands");
			tnPropList.add("College Classes");
			tnPropList.add("College Services");
			tnPropList.add("Commercial Appliance Services");
			tnPropList.add("Commercial Art Services");
			tnPropList.add("Commercial Construction Services");
			tnPropList.add("Commercial Photography Services");
			tnPropList.add("Communication and Business Services");
			tnPropList.add("Communication Products");
			tnPropList.add("Computer Hardware Brands");
			tnPropList.add("Concrete Work Services");
			tnPropList.add("Consumer Electronics Products");
			tnPropList.add("Consumer Electronics Repair Products");
			tnPropList.add("Consumer Electronics Repair Services");
			tnPropList.add("Contact Lens Brands");
			tnPropList.add("Conventions Services");
			tnPropList.add("Copy and Print Services");
			tnPropList.add("Copy Center Services");
			tnPropList.add("Cosmetic Services");
			tnPropList.add("Cosmetics Special Features");
			tnPropList.add("Counseling Certification");
			tnPropList.add("Craft & Hobby Classes");
			tnPropList.add("Craft & Hobby Products");
			tnPropList.add("Craft Supply Products");
			tnPropList.add("Credit Cards");
			tnPropList.add("Credit Counseling Services");
			tnPropList.add("Credit Reporting Agency Services");
			tnPropList.add("Cuisine");
			tnPropList.add("Dance Wear Products");
			tnPropList.add("Dancing Classes");
			tnPropList.add("Dating Services");
			tnPropList.add("Dentist Services");
			tnPropList.add("Dining & Entertainment");
			tnPropList.add("Dining Options");
			tnPropList.add("Discounts");
			tnPropList.add("Doctor Services");
			tnPropList.add("Door Products");
			tnPropList.add("Drape & Curtain Products");
			tnPropList.add("Drape & Curtain Services");
			tnPropList.add("Dress Code");
			tnPropList.add("Dressmaker Services");
			tnPropList.add("Drive-up Hours");
			tnPropList.add("Dry Cleaning & Laundry Services");
			tnPropList.add("Education Services");
			tnPropList.add("Electrical Contractor Services");
			tnPropList.add("Elevator Installer Services");
			tnPropList.add("Emergency");
			tnPropList.add("Employment Agency Services");
			tnPropList.add("Entertainer Services");
			tnPropList.add("Equipment Installation Contractor Services");
			tnPropList.add("Ethnic Market Products");
			tnPropList.add("Event Planning Services");
			tnPropList.add("Excavation Work Services");
			tnPropList.add("Exercise Services");
			tnPropList.add("Exterior Cleaning Services");
			tnPropList.add("Fabric Store Products");
			// Entries may contain commas, ampersands and apostrophes, and they must match the
			// incoming name character for character, punctuation and spacing included.
			tnPropList.add("Fabric, Quilting & Needlework Classes");
			tnPropList.add("Fabric, Quilting & Needlework Products");
			tnPropList.add("Facility");
			tnPropList.add("Facility Type");
			tnPropList.add("Fax");
			tnPropList.add("Feature Name");
			tnPropList.add("Financial Planning Certification");
			tnPropList.add("Fish Products");
			tnPropList.add("Fitness Services");
			tnPropList.add("Floor Cleaning Services");
			tnPropList.add("Floor Contractors Services");
			tnPropList.add("Floor Covering Products");
			tnPropList.add("Florist Brands");
			tnPropList.add("Florist Products");
			tnPropList.add("Florist Services");
			tnPropList.add("Food Store Products");
			tnPropList.add("Foreign Language Lessons");
			tnPropList.add("Formal Wear Products");
			tnPropList.add("Fuel Dealer Products");
			tnPropList.add("Funeral Products");
			tnPropList.add("Funeral Services");
			tnPropList.add("Furniture Brands");
			tnPropList.add("Furniture Products");
			tnPropList.add("Furniture Rental Services");
			tnPropList.add("Furniture Repair Services");
			tnPropList.add("Furniture Style");
			tnPropList.add("Game Products");
			tnPropList.add("Gas Company Services");
			tnPropList.add("Gas Engine Brands");
			tnPropList.add("Gas Station Products");
			tnPropList.add("Gas Stations Brands");
			tnPropList.add("General Info");
			tnPropList.add("General Merchandise Store Products");
			tnPropList.add("Gift & Novelty Products");
			tnPropList.add("Gift & Novelty Services");
			tnPropList.add("Gift Shop Brands");
			tnPropList.add("Girl's Clothing Products");
			tnPropList.add("Glass Products");
			tnPropList.add("Glass Work Services");
			tnPropList.add("Golf Course Amenities");
			tnPropList.add("Golf Course Special Features");
			tnPropList.add("Golf Services");
			tnPropList.add("Graphic Design Services");
			tnPropList.add("Gymnastics Classes");
			tnPropList.add("Hair Care Services");
			tnPropList.add("Hair Removal Services");
			tnPropList.add("Hair Replacement Services");
			tnPropList.add("Health & Accident Insurance Brands");
			tnPropList.add("Health Care Equipment Products");
			tnPropList.add("Health Care Equipment Services");
			tnPropList.add("Health Food Store Products");
			tnPropList.add("Heat Pump Brands");
			tnPropList.add("Heating & Air Conditioning Services");
			tnPropList.add("Heating Contractor Brands");
			tnPropList.add("Heating Contractor Services");
			tnPropList.add("Heavy Construction Services");
			tnPropList.add("Hobby Shop Products");
			tnPropList.add("Home & Garden Services");
			tnPropList.add("Home Builder Services");
			tnPropList.add("Home Decor Products");
			tnPropList.add("Home Furnishing Products");
			tnPropList.add("Home Furnishing Repair Services");
			tnPropList.add("Home Health Care Services");
			tnPropList.add("Home Improvement Store Services");
			tnPropList.add("Home Repair Services");
			tnPropList.add("Home Repair Tool Services");
			tnPropList.add("Home Repairing Services");
			tnPropList.add("Horse Classes");
			tnPropList.add("Horse Services");
			tnPropList.add("Hotel & Motel Amenities");
			tnPropList.add("Hotel Deals & Packages");
			tnPropList.add("Hotel Services & Amenities");
			tnPropList.add("House Cleaning Services");
			tnPropList.add("Household Appliance Brands");
			tnPropList.add("Household Appliance Products");
			tnPropList.add("Housing Rental Services");
			tnPropList.add("Illustrator Services");
			tnPropList.add("Industrial Construction Services");
			tnPropList.add("Insurance Agent & Broker Brands");
			tnPropList.add("Insurance Agent & Broker Services");
			tnPropList.add("Interior Cleaning Services");
			tnPropList.add("Internet");
			tnPropList.add("Investment Advice Services");
			tnPropList.add("Invitation & Announcement Products");
			tnPropList.add("Jewelry Products");
			tnPropList.add("Jewelry Services");
			tnPropList.add("Landscaping Services");
			tnPropList.add("Language School Lessons");
			tnPropList.add("Languages");
			tnPropList.add("Lawn & Garden Products");
			tnPropList.add("Lawn & Garden Services");
			tnPropList.add("Lawn Mower Brands");
			tnPropList.add("Lawn Mower Products");
			tnPropList.add("Lawn Mower Services");
			tnPropList.add("Leather Goods Products");
			tnPropList.add("Life Insurance Brands");
			tnPropList.add("Lighting Brands");
			tnPropList.add("Linen Supply Services");
			tnPropList.add("Liquor Store Products");
			tnPropList.add("Liquor Store Special Features");
			tnPropList.add("Live Theatre Services");
			tnPropList.add("Living Room Furniture Products");
			tnPropList.add("Loan Services");
			tnPropList.add("Location Offering");
			tnPropList.add("Locksmith Products");
			tnPropList.add("Locksmith Services");
			tnPropList.add("Lodging Amenities");
			tnPropList.add("Lodging Services");
			tnPropList.add("Lodging Special Features");
			tnPropList.add("Luggage Products");
			tnPropList.add("Luggage Services");
			tnPropList.add("Lumber Products");
			tnPropList.add("Mailbox Services");
			tnPropList.add("Mailing and Shipping Services");
			tnPropList.add("Major Appliance Products");
			tnPropList.add("Major Appliance Rental Services");
			tnPropList.add("Major Appliance Repair Services");
			tnPropList.add("Manicure & Pedicure Services");
			tnPropList.add("Marketing Consultant Services");
			tnPropList.add("Masonry Services");
			tnPropList.add("Massage Services");
			tnPropList.add("Medical Clinic Phone");
			tnPropList.add("Medical Services");
			tnPropList.add("Meeting & Event Facilities");
			tnPropList.add("Meetings & Events");
			tnPropList.add("Memorabilia Products");
			tnPropList.add("Men's Clothing Products");
			tnPropList.add("Minimum Check-in Age");
			tnPropList.add("Mobile");
			tnPropList.add("Mobile Home Insurance Brands");
			tnPropList.add("Motorcycle Dealer Brands");
			tnPropList.add("Motorcycle Repair Services");
			tnPropList.add("Movie Rental Services");
			tnPropList.add("Movie Studio Services");
			tnPropList.add("Moving Company Brands");
			tnPropList.add("Moving Company Products");
			tnPropList.add("Moving Company Services");
			tnPropList.add("Music School Lessons");
			tnPropList.add("Musical Instrument Products");
			tnPropList.add("Musical Instrument Repair Services");
			tnPropList.add("Musical Instrument Services");
			tnPropList.add("Neighborhood");
			tnPropList.add("New Car Dealer Brands");
			tnPropList.add("New Truck Dealer Brands");
			tnPropList.add("Nightclub Amenities");
			tnPropList.add("Notion Products");
			tnPropList.add("Novelty Products");
			tnPropList.add("Office Equipment Repair Services");
			tnPropList.add("Other Business Services");
			tnPropList.add("Other Contractor Services");
			tnPropList.add("Other Nonresidential Construction Services");
			tnPropList.add("Other Used Goods Products");
			tnPropList.add("Outboard Motor Brands");
			tnPropList.add("Outdoor Furniture Products");
			tnPropList.add("Outdoor Products");
			tnPropList.add("Outdoor Recreation Services");
			tnPropList.add("Outdoor Services");
			tnPropList.add("Packing and Moving Services");
			tnPropList.add("Pager");
			tnPropList.add("Pager Company Products");
			tnPropList.add("Pager Company Services");
			tnPropList.add("Painter Services");
			tnPropList.add("Parking");
			tnPropList.add("Party Rental Services");
			tnPropList.add("Party Supply Products");
			tnPropList.add("Passenger Transportation Services");
			tnPropList.add("Payment Methods");
			tnPropList.add("Payments");
			tnPropList.add("Pest Control Brands");
			tnPropList.add("Pest Control Services");
			tnPropList.add("Pet Funeral Products");
			tnPropList.add("Pet Grooming Services");
			tnPropList.add("Pet Policy");
			tnPropList.add("Pet Services");
			tnPropList.add("Pet Store Products");
			tnPropList.add("Pets");
			tnPropList.add("Pharmacy Hours");
			tnPropList.add("Pharmacy Phone");
			tnPropList.add("Pharmacy Phone & Hours");
			tnPropList.add("Pharmacy Products");
			tnPropList.add("Photo Center Phone");
			tnPropList.add("Photo Finishing Services");
			tnPropList.add("Photography Services");
			tnPropList.add("Piercing Services");
			tnPropList.add("Plastering Contractor Services");
			tnPropList.add("Plumbing Contractor Brands");
			tnPropList.add("Plumbing Contractor Services");
			tnPropList.add("Price Range");
			tnPropList.add("Printing Services");
			tnPropList.add("Professional School Services");
			tnPropList.add("Racquet Sport Services");
			tnPropList.add("Real Estate Agent Properties");
			tnPropList.add("Real Estate Agent Services");
			tnPropList.add("Real Estate Inspection Services");
			tnPropList.add("Religious Bookstore Products");
			tnPropList.add("Residential Construction Services");
			tnPropList.add("Restaurant Classes");
			tnPropList.add("Restaurant Special Features");
			tnPropList.add("Road Construction Services");
			tnPropList.add("Roofing & Siding Products");
			tnPropList.add("Roofing & Siding Services");
			tnPropList.add("Rooms & Amenities");
			tnPropList.add("Saw Brands");
			tnPropList.add("School Supply Products");
			tnPropList.add("Seafood Market Products");
			tnPropList.add("Second Hand Goods Products");
			tnPropList.add("Security Services");
			tnPropList.add("Service Type");
			tnPropList.add("Services");
			tnPropList.add("Services Offered");
			tnPropList.add("Shoe Products");
			tnPropList.add("Shoe Repair Services");
			tnPropList.add("Shoe Services");
			tnPropList.add("Shopping Products");
			tnPropList.add("Shopping Services");
			tnPropList.add("Shutter Services");
			tnPropList.add("Sitting Services");
			tnPropList.add("Skin Care Services");
			tnPropList.add("Small Appliance Products");
			tnPropList.add("Small Appliance Repair Services");
			tnPropList.add("Spa Amenities");
			tnPropList.add("Spa Services");
			tnPropList.add("Special Education Lessons");
			tnPropList.add("Specialty Clothing Products");
			tnPropList.add("Specialty Clothing Services");
			tnPropList.add("Sporting Good Brands");
			tnPropList.add("Sports & Recreation Instruction Classes");
			tnPropList.add("Sports & Recreation Services");
			tnPropList.add("Stationery Store Products");
			tnPropList.add("Storage Services");
			tnPropList.add("Store Features");
			tnPropList.add("Store Hours");
			tnPropList.add("Store Services");
			tnPropList.add("Strip Club Special Features");
			tnPropList.add("Structural Steel Erection Services");
			tnPropList.add("Sunglass Brands");
			tnPropList.add("Sunglass Products");
			tnPropList.add("Surety Insurance Services");
			tnPropList.add("Table & Chair Products");
			tnPropList.add("Tailor & Alteration Services");
			tnPropList.add("Tanning Amenities");
			tnPropList.add("Tanning Products");
			tnPropList.add("Tanning Services");
			tnPropList.add("Tattoo Services");
			tnPropList.add("Taxi & Shuttle Services");
			tnPropList.add("Telephone Companies Products");
			tnPropList.add("Telephone Companies Services");
			tnPropList.add("Tile Contractor Services");
			tnPropList.add("Tire Brands");
			tnPropList.add("Toll Free");
			tnPropList.add("Tool Services");
			tnPropList.add("Tour & Excursion Services");
			tnPropList.add("Toy & Game Products");
			tnPropList.add("Toy Products");
			tnPropList.add("Toy Repair Services");
			tnPropList.add("Trailer Rental Brands");
			tnPropList.add("Transportation Services");
			tnPropList.add("Travel Agency Services");
			tnPropList.add("Tree Services");
			tnPropList.add("Truck Stop Brands");
			tnPropList.add("Typewriter Brands");
			tnPropList.add("Uniform Products");
			tnPropList.add("Upholstery Services");
			tnPropList.add("Used Building Materials Products");
			tnPropList.add("Used Car Dealer Brands");
			tnPropList.add("Used Car Dealer Products");
			tnPropList.add("Used Clothing Products");
			tnPropList.add("Used Consumer Electronics Products");
			tnPropList.add("Used Home Furnishing Products");
			tnPropList.add("Used Major Appliance Products");
			tnPropList.add("Used Sporting Good Products");
			tnPropList.add("Used Truck Dealer Brands");
			tnPropList.add("Utensil Products");
			tnPropList.add("Utility Contractor Services");
			tnPropList.add("Vanity");
			tnPropList.add("Veterinary Services");
			tnPropList.add("Vision Center Phone");
			tnPropList.add("Walk-in Hours");
			tnPropList.add("Wallpaper & Wallcovering Services");
			tnPropList.add("Wallpaper Products");
			tnPropList.add("Warehouse Features");
			tnPropList.add("Washer & Dryer Products");
			tnPropList.add("Watch Brands");
			tnPropList.add("Water Company Products");
			tnPropList.add("Water Sport Services");
			tnPropList.add("Water Transportation Services");
			tnPropList.add("Water Well Drilling Services");
			tnPropList.add("Waterproofing Contractor Services");
			tnPropList.add("Weight Loss Brands");
			tnPropList.add("Weight Loss Products");
			tnPropList.add("Welding Services");
			tnPropList.add("Wholesale Air & Gas Compressor Brands");
			tnPropList.add("Wholesale Diesel Engine Brands");
			tnPropList.add("Wholesale Electric Tool Brands");
			tnPropList.add("Wholesale Farm Equipment Brands");
			tnPropList.add("Wholesale Industrial Machinery Services");
			tnPropList.add("Wholesale Industrial Truck Brands");
			tnPropList.add("Wholesale Office Furniture Services");
			tnPropList.add("Wholesale Tractor Brands");
			tnPropList.add("Window Treatment Products");
			tnPropList.add("Winter Sport Services");
			tnPropList.add("Women's Clothing Products");
			tnPropList.add("Women's Clothing Services");
			// This is the final entry. The if block ends right after it, so every later call only
			// does the lookup below.
			tnPropList.add("Wrecking & Demolition Services");
		} 
		// Runs on every call, the first included, so the first caller gets its answer from the
		// list it just built.
		return tnPropList.contains(name); 
	}
	
	/**
	 * Thin wrapper that builds one Property and appends it to props. value is either a single
	 * String, which may be null, or one of the List<String> accumulators. Arguments are forwarded
	 * in the same order: field name, friendly name, value, syntax, tag name.
	 */
	private static void addSingleProps(List<Property> props, String fieldName, String friendlyName, Object value, String syntax, String tagName) { 
		// Adds to the caller's list in place, which is how toProps collects its result without
		// returning anything from this helper.
		props.add(new Property(fieldName, friendlyName, value, syntax, tagName));
	}
	
}
