/*
 * Gathers per-column value changes for one entity and stamps shared identifiers onto them. Each
 * FacetChange pairs a FacetDBColumn, which carries an indexable flag and a java.sql.Types code,
 * with a raw value. Callers fill the list with add or addAll. setEntityId then writes one id into
 * every change, and setPlan resolves each change's result id to a plan id through two DBPlanStats
 * lookups. isIndexable reports whether any collected column has its indexable flag set.
 */
package com.welvotia.database.containers;

import com.welvotia.database.sql.DBPlanStats;
import com.welvotia.util.containers.TypeValue;

import java.sql.Types;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityChange {

	/**
	 * List of facet changes
	 */
	private List<FacetChange> collects = new LinkedList<FacetChange>();

	public void addAll(List<FacetChange> changes) {
		this.collects.addAll(changes);
	}

	public List<FacetChange> getCollects()
	{
		return collects;
	}

	public void add(FacetChange change) {
		this.collects.add(change);
	}

	/**
	 * Was there any field change in the collects
	 * Entity must be indexed is one of them is true
	 */
	public boolean isIndexable() {
		// Returns at the first column flagged indexable; an empty list gives false.
		for (FacetChange change : collects)
			if (change.getName().isIndexable())
				return true;
		return false;
	}

	/**
	 * Sets the entityId in every collect
	 * 
	 * @param entityId
	 */
	public void setEntityId(long entityId) {
		// Changes added after this call keep whatever entity id they already had.
		for (FacetChange facet : collects)
			facet.setEntityId(entityId);
	}

	/**
	 * Set the plan of every collect, resolved from its result id
	 * through the plan step.
	 */
	public void setPlan()
	{
		// A set, so repeated result ids are queried once. Ids of zero or below, including the
		// unset default of 0, are left out.
		Set<Integer> resultIds = new HashSet<Integer>();
		
		for (FacetChange facet : collects)
		{
			int resultId = facet.getResultId();
			if (resultId > 0)
				resultIds.add(resultId);
		}
		
		// With nothing to look up, no query runs and every planId stays as it was.
		if (resultIds.size()==0)
			return;
		
		Map<Integer, Integer> result_planStep = DBPlanStats.selectPlanStepIdsByResultIds(resultIds);
		// Several results can map to one plan step; the set queries each step once.
		Set<Integer> planStepIds = new HashSet<Integer>(result_planStep.values());
		
		if (planStepIds.size() == 0)
			return;
		
		Map<Integer, Integer> planStep_plan = DBPlanStats.selectPlanIdsByPlanStepIds(planStepIds);
		
		// Example: two changes with result 5, result 5 mapped to step 12, and step 12 mapped to
		// plan 3, so both changes get planId 3. A change whose result or step has no entry is
		// skipped and keeps its current planId.
		for (FacetChange facet : collects)
		{
			Integer resultId = facet.getResultId();
			
			Integer planStepId = result_planStep.get(resultId);
			if (planStepId == null)
				continue;
			
			Integer planId = planStep_plan.get(planStepId);
			if (planId == null)
				continue;
			
			facet.setPlanId(planId);
		}
	}

	/**
	 * Each constant names a column and carries two things: whether a change to it makes the entity
	 * indexable, as read by isIndexable above, and its java.sql.Types code.
	 */
	public static enum FacetDBColumn {
		title (true), //1
		brand_code (true), //2
		category_ids (true), //3
		vendor_code (true), //4
		status (true), //5
		latitude (true, Types.DOUBLE), //6
		longitude (true, Types.DOUBLE), //7
		resolver (true), //8
		location_id (Types.INTEGER), //9
		latitude_b(true, Types.DOUBLE), //10
		longitude_b(true, Types.DOUBLE), //11
		resolver_b(true), //12
		location_id_b(Types.INTEGER), //13
		street_address(true),	 //14
		street_address2(true), //15
		sub_street (), //16
		sub_locality (), //17
		locale (), //18
		locality (), //19
		street_address_b(true), //20
		street_address2_b(true), //21
		sub_street_b (), //22
		sub_locality_b (), //23
		locale_b (), //24
		locality_b (), //25
		city(true), //26
		zip(true), //27
		state(true), //28
		country (), //29
		suite (), //30
		county (), //31
		city_b(true), //32
		zip_b(true), //33
		state_b(true), //34
		country_b (), //35
		suite_b (), //36
		county_b (), //37
		door_number(true), //38
		building_name (), //39
		street_name (), //40
		street_type (), //41
		street_body (), //42
		street_direction (), //43
		door_number_b(true), //44
		building_name_b (), //45
		street_name_b (), //46
		street_type_b (), //47
		street_body_b (), //48
		street_direction_b (), //49
		geocode_timezone (), //50
		location_confidence (), //51
		geocode_status (), //52
		geocode_substatus (), //53
		geocode_rating(Types.DOUBLE), //54
		geocode_source (), //55
		geocode_timezone_b (), //56
		location_confidence_b (), //57
		geocode_status_b (), //58
		geocode_substatus_b (), //59
		geocode_rating_b(Types.DOUBLE), //60
		geocode_source_b (), //61
		email(true), //62
		phone(true), //63
		website(true), //64
		is_crawlable(Types.BOOLEAN), //65
		hi_price(Types.DOUBLE), //66
		lo_price(Types.DOUBLE), //67
		currency (), //68
		price_rating(Types.DOUBLE), //69
		hours (), //70
		node_index(Types.INTEGER); //71
		
		
		/**
		 * Field initializers run before every constructor body, so constants built without these
		 * arguments keep false and VARCHAR. For example, country is VARCHAR and not indexable, and
		 * location_id is INTEGER but not indexable.
		 */
		private boolean indexable = false;

		private int columnType = Types.VARCHAR;


		FacetDBColumn(boolean indexable)
		{
			this.indexable = indexable;
		}

		FacetDBColumn(boolean indexable, int type)
		{
			this.indexable = indexable;
			this.columnType = type;
		}

		FacetDBColumn(int type)
		{
			this.columnType=type;
		}

		FacetDBColumn()
		{
		}

		public boolean isIndexable() {
			return indexable;
		}

		public int getColumnType()
		{
			return columnType;
		}

	}

	/**
	 * One column value change. The id fields stay 0 until their setters are called, and setPlan
	 * reads resultId to fill planId.
	 */
	public static class FacetChange {

		private long entityId;
		
		private FacetDBColumn name;
		
		private Object value;
		
		private int resultId;
		private int siteReviewId;
		
		private int planId;
		
		public FacetChange(FacetDBColumn column, Object value)
		{
			this.name = column;
			this.value = value;
		}

		public FacetDBColumn getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}
		
		/**
		 * Always tagged VARCHAR with the value's toString text; a null value gives the empty
		 * string rather than null.
		 */
		public TypeValue getTypeValue()
		{
			String strValue = value != null ? value.toString() : "";
			return new TypeValue(Types.VARCHAR, strValue);
		}

		public long getEntityId() {
			return entityId;
		}

		public void setEntityId(long entityId) {
			this.entityId = entityId;
		}

		public int getResultId() {
			return resultId;
		}

		public void setResultId(int resultId) {
			this.resultId = resultId;
		}

		public int getSiteReviewId() {
			return siteReviewId;
		}

		public void setSiteReviewId(int siteReviewId) {
			this.siteReviewId = siteReviewId;
		}

		public int getPlanId() {
			return planId;
		}

		public void setPlanId(int planId) {
			this.planId = planId;
		}

	}

}
