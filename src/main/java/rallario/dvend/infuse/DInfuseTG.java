/*
 * Projects an item stat at a given light level to the bounds it could reach at light 335, using
 * two lookup tables keyed by every integer light from 200 to 335. The maxStatFactor value at each
 * light gives the scaling ratio, and errorFactor pads it. The upper bound uses the widest ratio on
 * the stat plus one, and the lower bound uses the narrowest ratio on the stat itself.
 * DInfuse.getRollPer calls this pair for each of its three stats.
 */
package rallario.dvend.infuse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DInfuseTG extends DInfuse {
	
	/**
	 * Padding per light level, keyed 200 through 335; it is added to or subtracted from the
	 * matching maxStatFactor value so that the two bounds bracket the plain ratio. It must hold an
	 * entry for every light getInfusedStat can receive.
	 */
	private static final Map<Integer, Double> errorFactor;
	static {
		Map<Integer, Double> init = new HashMap<Integer, Double>();
		init.put(200, 0.166667);
		init.put(201, 0.25);
		init.put(202, 0.25);
		init.put(203, 0.0454545);
		init.put(204, 0.0454545);
		init.put(205, 0.0454545);
		init.put(206, 0.0454545);
		init.put(207, 0.0454545);
		init.put(208, 0.0454545);
		init.put(209, 0.0454545);
		init.put(210, 0.0454545);
		init.put(211, 0.0454545);
		init.put(212, 0.0454545);
		init.put(213, 0.0454545);
		init.put(214, 0.0833333);
		init.put(215, 0.0833333);
		init.put(216, 0.0833333);
		init.put(217, 0.0833333);
		init.put(218, 0.0833333);
		init.put(219, 0.0833333);
		init.put(220, 0.1);
		init.put(221, 0.1);
		init.put(222, 0.1);
		init.put(223, 0.1);
		init.put(224, 0.1);
		init.put(225, 0.0833333);
		init.put(226, 0.0833333);
		init.put(227, 0.0833333);
		init.put(228, 0.0833333);
		init.put(229, 0.0833333);
		init.put(230, 0.0833333);
		init.put(231, 0.1);
		init.put(232, 0.1);
		init.put(233, 0.1);
		init.put(234, 0.1);
		init.put(235, 0.1);
		init.put(236, 0.1);
		init.put(237, 0.1);
		init.put(238, 0.1);
		init.put(239, 0.1);
		init.put(240, 0.1);
		init.put(241, 0.1);
		init.put(242, 0.1);
		init.put(243, 0.1);
		init.put(244, 0.1);
		init.put(245, 0.1);
		init.put(246, 0.0714286);
		init.put(247, 0.0714286);
		init.put(248, 0.0714286);
		init.put(249, 0.0714286);
		init.put(250, 0.0714286);
		init.put(251, 0.0714286);
		init.put(252, 0.0714286);
		init.put(253, 0.1);
		init.put(254, 0.1);
		init.put(255, 0.1);
		init.put(256, 0.1);
		init.put(257, 0.1);
		init.put(258, 0.0833333);
		init.put(259, 0.0833333);
		init.put(260, 0.0833333);
		init.put(261, 0.0833333);
		init.put(262, 0.0833333);
		init.put(263, 0.0833333);
		init.put(264, 0.1);
		init.put(265, 0.1);
		init.put(266, 0.1);
		init.put(267, 0.1);
		init.put(268, 0.1);
		init.put(269, 0.0833333);
		init.put(270, 0.0833333);
		init.put(271, 0.0833333);
		init.put(272, 0.0833333);
		init.put(273, 0.0833333);
		init.put(274, 0.0833333);
		init.put(275, 0.1);
		init.put(276, 0.1);
		init.put(277, 0.1);
		init.put(278, 0.1);
		init.put(279, 0.1);
		init.put(280, 0.0833333);
		init.put(281, 0.0833333);
		init.put(282, 0.0833333);
		init.put(283, 0.0833333);
		init.put(284, 0.0833333);
		init.put(285, 0.0833333);
		init.put(286, 0.1);
		init.put(287, 0.1);
		init.put(288, 0.1);
		init.put(289, 0.1);
		init.put(290, 0.1);
		init.put(291, 0.0833333);
		init.put(292, 0.0833333);
		init.put(293, 0.0833333);
		init.put(294, 0.0833333);
		init.put(295, 0.0833333);
		init.put(296, 0.0833333);
		init.put(297, 0.125);
		init.put(298, 0.125);
		init.put(299, 0.125);
		init.put(300, 0.125);
		init.put(301, 0.1);
		init.put(302, 0.1);
		init.put(303, 0.1);
		init.put(304, 0.1);
		init.put(305, 0.1);
		init.put(306, 0.125);
		init.put(307, 0.125);
		init.put(308, 0.125);
		init.put(309, 0.125);
		init.put(310, 0.125);
		init.put(311, 0.125);
		init.put(312, 0.125);
		init.put(313, 0.125);
		init.put(314, 0.125);
		init.put(315, 0.125);
		init.put(316, 0.125);
		init.put(317, 0.125);
		init.put(318, 0.125);
		init.put(319, 0.125);
		init.put(320, 0.125);
		init.put(321, 0.125);
		init.put(322, 0.125);
		init.put(323, 0.125);
		init.put(324, 0.125);
		init.put(325, 0.125);
		init.put(326, 0.166667);
		init.put(327, 0.166667);
		init.put(328, 0.166667);
		init.put(329, 0.125);
		init.put(330, 0.125);
		init.put(331, 0.125);
		init.put(332, 0.125);
		init.put(333, 0.125);
		init.put(334, 0.125);
		init.put(335, 0.125);
		errorFactor = Collections.unmodifiableMap(init);
	}
	/**
	 * Stat value per light level, keyed 200 through 335, rising from 35.0 to 61.75. The entry at
	 * maxLight is the numerator of every ratio and the entry at the item's light is the
	 * denominator, so every key getInfusedStat can receive must be present.
	 */
	private static final Map<Integer, Double> maxStatFactor;
	static {
		Map<Integer, Double> init = new HashMap<Integer, Double>();
		init.put(200, 35.0);
		init.put(201, 35.5);
		init.put(202, 36.0);
		init.put(203, 36.0909);
		init.put(204, 36.1818);
		init.put(205, 36.2727);
		init.put(206, 36.3636);
		init.put(207, 36.4545);
		init.put(208, 36.5455);
		init.put(209, 36.6364);
		init.put(210, 36.7273);
		init.put(211, 36.8182);
		init.put(212, 36.9091);
		init.put(213, 37.0);
		init.put(214, 37.1667);
		init.put(215, 37.3333);
		init.put(216, 37.5);
		init.put(217, 37.6667);
		init.put(218, 37.8333);
		init.put(219, 38.0);
		init.put(220, 38.2);
		init.put(221, 38.4);
		init.put(222, 38.6);
		init.put(223, 38.8);
		init.put(224, 39.0);
		init.put(225, 39.1667);
		init.put(226, 39.3333);
		init.put(227, 39.5);
		init.put(228, 39.6667);
		init.put(229, 39.8333);
		init.put(230, 40.0);
		init.put(231, 40.2);
		init.put(232, 40.4);
		init.put(233, 40.6);
		init.put(234, 40.8);
		init.put(235, 41.0);
		init.put(236, 41.2);
		init.put(237, 41.4);
		init.put(238, 41.6);
		init.put(239, 41.8);
		init.put(240, 42.0);
		init.put(241, 42.2);
		init.put(242, 42.4);
		init.put(243, 42.6);
		init.put(244, 42.8);
		init.put(245, 43.0);
		init.put(246, 43.1429);
		init.put(247, 43.2857);
		init.put(248, 43.4286);
		init.put(249, 43.5714);
		init.put(250, 43.7143);
		init.put(251, 43.8571);
		init.put(252, 44.0);
		init.put(253, 44.2);
		init.put(254, 44.4);
		init.put(255, 44.6);
		init.put(256, 44.8);
		init.put(257, 45.0);
		init.put(258, 45.1667);
		init.put(259, 45.3333);
		init.put(260, 45.5);
		init.put(261, 45.6667);
		init.put(262, 45.8333);
		init.put(263, 46.0);
		init.put(264, 46.2);
		init.put(265, 46.4);
		init.put(266, 46.6);
		init.put(267, 46.8);
		init.put(268, 47.0);
		init.put(269, 47.1667);
		init.put(270, 47.3333);
		init.put(271, 47.5);
		init.put(272, 47.6667);
		init.put(273, 47.8333);
		init.put(274, 48.0);
		init.put(275, 48.2);
		init.put(276, 48.4);
		init.put(277, 48.6);
		init.put(278, 48.8);
		init.put(279, 49.0);
		init.put(280, 49.1667);
		init.put(281, 49.3333);
		init.put(282, 49.5);
		init.put(283, 49.6667);
		init.put(284, 49.8333);
		init.put(285, 50.0);
		init.put(286, 50.2);
		init.put(287, 50.4);
		init.put(288, 50.6);
		init.put(289, 50.8);
		init.put(290, 51.0);
		init.put(291, 51.1667);
		init.put(292, 51.3333);
		init.put(293, 51.5);
		init.put(294, 51.6667);
		init.put(295, 51.8333);
		init.put(296, 52.0);
		init.put(297, 52.25);
		init.put(298, 52.5);
		init.put(299, 52.75);
		init.put(300, 53.0);
		init.put(301, 53.2);
		init.put(302, 53.4);
		init.put(303, 53.6);
		init.put(304, 53.8);
		init.put(305, 54.0);
		init.put(306, 54.25);
		init.put(307, 54.5);
		init.put(308, 54.75);
		init.put(309, 55.0);
		init.put(310, 55.25);
		init.put(311, 55.5);
		init.put(312, 55.75);
		init.put(313, 56.0);
		init.put(314, 56.25);
		init.put(315, 56.5);
		init.put(316, 56.75);
		init.put(317, 57.0);
		init.put(318, 57.25);
		init.put(319, 57.5);
		init.put(320, 57.75);
		init.put(321, 58.0);
		init.put(322, 58.25);
		init.put(323, 58.5);
		init.put(324, 58.75);
		init.put(325, 59.0);
		init.put(326, 59.3333);
		init.put(327, 59.6667);
		init.put(328, 60.0);
		init.put(329, 60.25);
		init.put(330, 60.5);
		init.put(331, 60.75);
		init.put(332, 61.0);
		init.put(333, 61.25);
		init.put(334, 61.5);
		init.put(335, 61.75);
		maxStatFactor = Collections.unmodifiableMap(init);
	}

	/**
	 * Returns a bound on what inStat becomes at maxLight. A light outside 200 to 335 finds no
	 * entry, and unboxing the null lookup throws NullPointerException; DInfuse.getRollPer only
	 * passes lights strictly between those limits.
	 */
	@Override
	protected int getInfusedStat(boolean inIsMax, int inLight, double inStat) {
		// The truncated value is used only for the zero test; the scaling below uses the full
		// double value.
		int iInt = (int) inStat;
		
		// A stat that truncates to zero, such as 0.6, stays zero at every light instead of being
		// scaled.
		if (iInt == 0) return 0;
		
		// Both tables are read at the final light 335 and at the item's light; at 335 the pad is
		// 0.125 and the stat value is 61.75.
		double evFinal = errorFactor.get(maxLight);
		double evInit = errorFactor.get(inLight);
		
		double msvFinal = maxStatFactor.get(maxLight);
		double msvInit = maxStatFactor.get(inLight);
		
		// Upper bound: the widest ratio (final value plus pad over starting value minus pad) times
		// the stat plus one. Example at light 300, stat 40: (61.75+0.125)/(53.0-0.125)*41 =
		// 1.1702*41 = 47.98, floored to 47.
		if (inIsMax) return (int) Math.floor((msvFinal + evFinal) / (msvInit - evInit) * (inStat + 1));

		// Lower bound: the narrowest ratio applied to the stat itself. Same example:
		// (61.75-0.125)/(53.0+0.125)*40 = 1.16*40 = 46.4, floored to 46. At light 250 the same
		// stat gives the pair 56 to 58.
		return (int) Math.floor((msvFinal - evFinal) / (msvInit + evInit) * inStat);
	}
	
}
