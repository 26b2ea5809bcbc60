/*
 * Checks Pendulum's recorded arrays against a semi-implicit Euler step of 0.01, then that a small
 * swing keeps its energy within 0.05 over 100 steps.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PendulumTest {
	private static double energy(Pendulum p) {
		double m1 = 1.0, m2 = 0.5, l1 = 1.0, l2 = 0.8, g = 9.82;
		double kinetic = 0.5 * (m1 + m2) * l1 * l1 * p.omega1 * p.omega1 + 0.5 * m2 * l2 * l2 * p.omega2 * p.omega2
				+ m2 * l1 * l2 * p.omega1 * p.omega2 * Math.cos(p.theta1 - p.theta2);
		// Heights are measured downward from the pivot, so potential energy is negative and the
		// total is kinetic plus it.
		return kinetic - (m1 + m2) * g * l1 * Math.cos(p.theta1) - m2 * g * l2 * Math.cos(p.theta2);
	}

	@Test
	void recordedSwingFollowsTheEquationsOfMotion() {
		Pendulum p = new Pendulum(false);
		for (int i = 1; i < Pendulum.ticks; i++) {
			// Semi-implicit Euler: each angle moves by the new velocity
			assertEquals(p.theta1arr[i - 1] + 0.01 * p.omega1arr[i], p.theta1arr[i], 1e-9);
			assertEquals(p.theta2arr[i - 1] + 0.01 * p.omega2arr[i], p.theta2arr[i], 1e-9);
			assertEquals(0.5 * Math.sin(p.theta1arr[i]), p.c1xarr[i], 1e-9);
			assertEquals(-0.5 * Math.cos(p.theta1arr[i]), p.c1yarr[i], 1e-9);
		}

		// A small swing keeps its energy over a second
		p.theta1 = 0.3;
		p.theta2 = -0.2;
		p.omega1 = 0;
		p.omega2 = 0;
		double start = energy(p);
		for (int i = 0; i < 100; i++) {
			p.iterate(i);
			assertEquals(start, energy(p), 0.05);
		}
	}
}
