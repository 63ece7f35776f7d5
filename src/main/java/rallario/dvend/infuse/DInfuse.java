package rallario.dvend.infuse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rallario.dapi.dapi.DAPI;
import rallario.dapi.dapi.DItemType;
import rallario.dvend.item.DStat;

public abstract class DInfuse {
	/**
	 * Per-type maximum of a single stat. Types missing from this map make getRollPer return an
	 * empty DRollPer.
	 */
	protected static final Map<DAPI.Type, Double> maxStats;
	static {
		Map<DAPI.Type, Double> init = new HashMap<DAPI.Type, Double>();
		init.put(DAPI.Type.ARMOR_HELMET, 46.0);
		init.put(DAPI.Type.ARMOR_ARM, 41.0);
		init.put(DAPI.Type.ARMOR_CHEST, 61.0);
		init.put(DAPI.Type.ARMOR_LEG, 56.0);
		init.put(DAPI.Type.ARMOR_BOND, 25.0);
		init.put(DAPI.Type.ARMOR_CLOAK, 25.0);
		init.put(DAPI.Type.ARMOR_MARK, 25.0);
		init.put(DAPI.Type.ARMOR_GHOST, 25.0);
		init.put(DAPI.Type.ARMOR_ARTIFACT, 38.0);
		maxStats = init;
	}
	
	/**
	 * Light at or below minLight yields an empty result. Light at or above maxLight uses the stats
	 * unchanged.
	 */
	protected static final int minLight = 200;
	protected static final int maxLight = 335;
	
	/**
	 * Projects a stat seen at inLight to maxLight. inIsMax selects the upper bound, false the
	 * lower. A zero stat gives 0.
	 */
	protected abstract int getInfusedStat (boolean inIsMax, int inLight, double inStat);
	
	protected static double getPerForStatList (DItemType inType, ArrayList<Double> inStats) {
		// The full score is twice the single-stat maximum. For a helmet, 46 gives 92, so stats 30,
		// 25 and 0 sum to 55, which is about 59.8%.
		double iMaxPer = maxStats.get(inType._type) * 2;
		double iUserPer = 0;
		for (double iStat : inStats) {
			iUserPer += iStat;
		}
		return iUserPer / iMaxPer * 100;
	}
	
	/**
	 * The three max values come before the three min values. Swapping the groups swaps the ends of
	 * the DRollPer.
	 */
	protected static DRollPer getPerForMaxLightStats (DItemType inType, int inIntMax, int inDisMax, int inStrMax, int inIntMin, int inDisMin, int inStrMin) {
		ArrayList<Double> inMinStats = new ArrayList<Double>(3);
		inMinStats.add((double) inIntMin);
		inMinStats.add((double) inDisMin);
		inMinStats.add((double) inStrMin);

		double iMinPercent = getPerForStatList(inType, inMinStats);
		
		ArrayList<Double> inMaxStats = new ArrayList<Double>(3);
		inMaxStats.add((double) inIntMax);
		inMaxStats.add((double) inDisMax);
		inMaxStats.add((double) inStrMax);

		double iMaxPercent = getPerForStatList(inType, inMaxStats);
		
		return new DRollPer(iMinPercent, iMaxPercent);
	}
	
	/**
	 * Gets the percent range of rolls for the given item types
	 * @param inType The type of the item
	 * @param inLight The light level of the item
	 * @param inInt The current intellect to which to compare
	 * @param inDis The current discipline to which to compare
	 * @param inStr The current strength to which to compare
	 * @return The DRollPer containing the percentage range of possible delta
	 */
	public DRollPer getRollPer (DItemType inType, int inLight, int inInt, int inDis, int inStr) {
		if (!maxStats.containsKey(inType._type)) {
			return new DRollPer();
		} else if (inLight <= minLight) {
			return new DRollPer();
		} else if (inLight >= maxLight) {
			// At max light no infusion gain applies, so min and max both use the current stats.
			return getPerForMaxLightStats(inType, inInt, inDis, inStr, inInt, inDis, inStr);
		}
		
		// Each stat is projected on its own, and the results are truncated to whole numbers.
		int iIntMin = getInfusedStat(false, inLight, inInt);
		int iIntMax = getInfusedStat(true, inLight, inInt);
		
		int iDisMin = getInfusedStat(false, inLight, inDis);
		int iDisMax = getInfusedStat(true, inLight, inDis);
		
		int iStrMin = getInfusedStat(false, inLight, inStr);
		int iStrMax = getInfusedStat(true, inLight, inStr);
		
		return getPerForMaxLightStats(inType, iIntMax, iDisMax, iStrMax, iIntMin, iDisMin, iStrMin);
	}
	
	/**
	 * Gets the percent range of rolls for the given item types
	 * @param inType The type of the item
	 * @param inLight The light level of the item
	 * @param inInt The current intellect to which to compare
	 * @param inDis The current discipline to which to compare
	 * @param inStr The current strength to which to compare
	 * @return The DRollPer containing the percentage range of possible delta
	 */
	public DRollPer getRollPer (DItemType inType, DStat inLight, DStat inInt, DStat inDis, DStat inStr) {
		// The DStat values are truncated to int before use.
		return getRollPer(inType, inLight.getVal().intValue(), inInt.getVal().intValue(), inDis.getVal().intValue(), inStr.getVal().intValue());
	}
}
