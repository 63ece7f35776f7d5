/*
 * Scales a stat to light 335 by the ratio of a piecewise-linear fit at 335 (61.466) to the fit at
 * the item's light.
 */
package rallario.dvend.infuse;

public class DInfuseFinal extends DInfuse {

	private double fitValue (int inLight) {
		if (inLight > maxLight) inLight = maxLight;
		
		if (inLight > 300) {
			double x = inLight;
			return 0.2546 * x - 23.825;
		}

		if (inLight > minLight) {
			double x = inLight;
			return 0.1801 * x - 1.4612;
		}

		return -1.0;
	}
	
	@Override
	protected int getInfusedStat(boolean inIsMax, int inLight, double inStat) {
		int iInt = (int) inStat;
		
		if (iInt == 0) return 0;
		if (inLight <= minLight) return 0;

		// Light 300, stat 40: floor(41*61.466/52.569)=47 here, 46 below.
		if (inIsMax) return (int) Math.floor((inStat + 1) * fitValue(maxLight) / fitValue(inLight));
			
		return (int) Math.floor(inStat * fitValue(maxLight) / fitValue(inLight));
	}
}
