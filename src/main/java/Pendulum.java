/*
 * Simulates a double pendulum of two rods hanging from a fixed pivot, with angles measured from
 * straight down, over 1800 steps of 0.01 s run inside the constructor. Each iterate call records
 * the current angles, angular speeds and rod centres at its tick index, then advances the state by
 * one step. With a frame, a Swing panel redraws the rods after every step at 50 pixels per unit,
 * with a 5 ms pause. Stepping and drawing run on different threads and share state under the
 * object lock.
 */
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;

class Pendulum {

	public double omega1 = 0.1;
	public double omega2 = 0.0;
	/**
	 * Starts the upper rod pointing straight up, since a rod end sits at (L sin θ, -L cos θ).
	 */
	public double theta1 = Math.PI;
	public double theta2 = 0.0;
	
	private double g = 9.82;
	private double m1 = 1.0;
	private double m2 = 0.5;
	
	private double h = 0.01;
	
	private double L1 = 1.0;
	private double L2 = 0.8;
	
	private double t = 0.0;
	
	/**
	 * Step count; every recording array holds one entry per step, so tick must stay below 1800.
	 */
	public static final int ticks = 1800;
	public double[] omega1arr = new double[ticks];
	public double[] omega2arr = new double[ticks];
	public double[] theta1arr = new double[ticks];
	public double[] theta2arr = new double[ticks];
	public double[] c1xarr = new double[ticks];
	public double[] c1yarr = new double[ticks];
	public double[] c2xarr = new double[ticks];
	public double[] c2yarr = new double[ticks];
	
	public Pendulum(boolean frame) {
		JFrame f = null;
		if (frame) {
			f = new JFrame();
			f.setSize(500, 500);
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
			f.add(new JPanel() {
				public void paint(Graphics g) {
					// Reads both angles from the same step; iterate runs on another thread.
					double theta1, theta2;
					synchronized (Pendulum.this) {
						theta1 = Pendulum.this.theta1;
						theta2 = Pendulum.this.theta2;
					}
					double x1 = L1 * sin(theta1);
					double y1 = -L1 * cos(theta1);
					
					double x1c = L1 * 0.5 * sin(theta1);
					double y1c = -L1 * 0.5 * cos(theta1);
					
					double x2c = L1 * sin(theta1) + L2 * 0.5 * sin(theta2);
					double y2c = -L1 * cos(theta1) - L2 * 0.5 * cos(theta2);
					
					double x2 = L1 * sin(theta1) + L2 * sin(theta2);
					double y2 = -L1 * cos(theta1) - L2 * cos(theta2);
					
					g.setColor(Color.white);
					g.fillRect(0, 0, 500, 500);
					
					// Puts the pivot at the panel centre; y values are negated because screen y
					// grows downward.
					g.translate(250, 250);
					g.setColor(Color.green);
					g.fillRect(0, 0, 3, 3);
					
					g.setColor(Color.red);
					g.fillRect((int) (x1c * 50), (int) (-y1c * 50), 3, 3);
					g.setColor(Color.blue);
					g.fillRect((int) (x2c * 50), (int) (-y2c * 50), 3, 3);
					
					g.drawLine((int) (x1 * 50), (int) (-y1 * 50), (int) (x2 * 50), (int) (-y2 * 50));
					g.drawLine(0, 0, (int) (x1 * 50), (int) (-y1 * 50));
				}
			});
			f.setVisible(true);
			f.setLocationRelativeTo(null);
		}
		
		long t0 = System.currentTimeMillis();
		for (int i = 0; i < ticks; i++) {
			iterate(i);
			if (frame) {
				f.repaint();
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Prints wall-clock ms for the whole run, sleeps included.
		System.out.println(System.currentTimeMillis() - t0);
	}
	
	public synchronized void iterate(int tick) {
		// Samples are stored before the update, so index 0 holds the initial state.
		c1xarr[tick] = L1 * 0.5 * sin(theta1);
		c1yarr[tick] = -L1 * 0.5 * cos(theta1);
		// Stored second centre scales the second term by L2 as well as L1, which is 1, so it
		// matches the drawn centre in paint.
		c2xarr[tick] = L1 * (sin(theta1) + L2 * 0.5 * sin(theta2));
		c2yarr[tick] = -L1 * (cos(theta1) + L2 * 0.5 * cos(theta2));
		omega1arr[tick] = omega1;
		omega2arr[tick] = omega2;
		theta1arr[tick] = theta1;
		theta2arr[tick] = theta2;
		
		// kw1 and kw2 are the angular accelerations of the two rods for point masses m1 and m2 at
		// the rod ends. Their shared denominator stays positive because m2*cos(...) never exceeds
		// m2, which is less than 2*m1 + m2.
		double kw1 =  -g * (2.0 * m1 + m2) * Math.sin(theta1);
		kw1 -= m2 * g * Math.sin(theta1 - 2.0 * theta2);
		kw1 -= 2.0 * Math.sin(theta1 - theta2) * m2 * (omega2 * omega2 * L2 + omega1 * omega1 * L1 * Math.cos(theta1 - theta2));
		kw1 /= (L1 * (2.0 * m1 + m2 - m2 * Math.cos(2.0 * theta1 - 2.0 * theta2)));
		
		double kw2 = 2.0 * Math.sin(theta1 - theta2) * (omega1 * omega1 * L1 * (m1 + m2) + g * (m1 + m2) * Math.cos(theta1) + omega2 * omega2 * L2 * m2 * Math.cos(theta1 - theta2));
		kw2 /= (L2 * (2.0 * m1 + m2 - m2 * Math.cos(2.0 * theta1 - 2.0 * theta2)));
		
		// Speeds update first and the angles then move with the new speeds (semi-implicit Euler);
		// reversing these two pairs changes the integrator.
		omega1 += h * kw1;
		omega2 += h * kw2;
		
		theta1 += h * omega1;
		theta2 += h * omega2;
		
		t += h;
	}
	
	private double sin(double a) {
		return Math.sin(a);
	}
	
	private double cos(double a) {
		return Math.cos(a);
	}
	
	public static void main(String[] args) {
		new Pendulum(true);
	}
}
