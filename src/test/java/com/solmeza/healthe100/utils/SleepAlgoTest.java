/*
 * SleepAlgo keeps state that reset clears. cacNorOxy fills a buffer of CAC_NOROXY_COUNT samples,
 * and once it is full the normal oxygen is their median, from which the low threshold is derived.
 * staticODICount counts pauses, and getODIResult grades the pause count over a duration given in
 * seconds.
 */
package com.solmeza.healthe100.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepAlgoTest {

	@Test
	public void normalOxygenIsTheMedianOnceTheBufferIsFull() {
		SleepAlgo algo = new SleepAlgo();
		algo.reset();
		algo.cacNorOxy(99);
		// One 99 and CAC_NOROXY_COUNT - 1 readings of 96 fill the buffer, but getM_NorOxy stays 0
		// until one more sample arrives. The median then ignores the outlying 99 and 80 and gives
		// 96.
		for (int i = 1; i < SleepAlgo.CAC_NOROXY_COUNT; i++) {
			algo.cacNorOxy(96);
		}
		assertEquals(0, algo.getM_NorOxy());
		algo.cacNorOxy(80);
		assertEquals(96, algo.getM_NorOxy());
		// The low threshold is the normal oxygen times 1 - COEF_PAUSE.
		assertEquals(96 * (1 - SleepAlgo.COEF_PAUSE), algo.getM_threshLowOxy(), 1e-6);

		// a steady night, every sample the same
		SleepAlgo steady = new SleepAlgo();
		steady.reset();
		for (int i = 0; i <= SleepAlgo.CAC_NOROXY_COUNT; i++) {
			steady.cacNorOxy(96);
		}
		assertEquals(96, steady.getM_NorOxy());
	}

	@Test
	public void aPauseIsTwoOrMoreLowSamplesEndedByANormalOne() {
		SleepAlgo algo = new SleepAlgo();
		algo.reset();
		int count = 0;
		// 0,0 ended by 96 counts one pause. A single 0 ended by 96 is too short. 0,0,0 ended by 96
		// counts a second pause. The final 0,0 is never ended by a normal sample, so the count
		// stays 2.
		for (int oxy : new int[] { 0, 0, 96, 0, 96, 0, 0, 0, 96, 0, 0 }) {
			count = algo.staticODICount(oxy);
		}
		assertEquals(2, count);
	}

	@Test
	public void pausesPerHourAreGraded() {
		SleepAlgo algo = new SleepAlgo();
		algo.reset();
		int[][] cases = { { 4, SleepAlgo.NO_OBVIOUS }, { 6, SleepAlgo.LIGHT_OBVIOUS },
				{ 20, SleepAlgo.MIDDLE_OBVIOUS }, { 31, SleepAlgo.WORSE_OBVIOUS },
				{ 5, SleepAlgo.LIGHT_OBVIOUS }, { 15, SleepAlgo.MIDDLE_OBVIOUS } };
		for (int[] c : cases) {
			// m_ODICount is static, so it is set on the class, not through algo. "7200" s is two
			// hours, so the count is the hourly rate times 2. Per hour, 4 is NO_OBVIOUS, 5 and 6
			// are LIGHT_OBVIOUS, 15 and 20 are MIDDLE_OBVIOUS, and 31 is WORSE_OBVIOUS.
			SleepAlgo.m_ODICount = c[0] * 2;
			assertEquals(c[1], algo.getODIResult("7200"));
		}
	}
}
