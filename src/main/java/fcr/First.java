/*
 * A Robocode robot that circles one scanned enemy, aims its gun at a linearly predicted future
 * position and fires on every tick. onScannedRobot stores the enemy's bearing, position and
 * velocity and extrapolates it forward by the bullet's flight time. run's loop reads those fields
 * to steer the radar and the gun. After a scan the radar stays locked on the last bearing for two
 * ticks, then spins until the next scan.
 */
package fcr;

import java.awt.geom.Point2D;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class First extends AdvancedRobot {
    private int moveDirection = -1;
    private double absoluteBearing;
    /**
     * Starting at 10 makes the first doScan see 11, so the radar spins until the first scan.
     */
    private int timeSinceLastScan = 10;
    private int scanDirection = -1;
    private double enemyX = 0.0;
    private double enemyY = 0.0;
    private double enemyFutureX = 0.0;
    private double enemyFutureY = 0.0;
    private double enemyDistance = 0.0;
    private double enemyVelocity = 0.0;
    private double enemyHeading = 0.0;
    private double firePower = 2;
    /**
     * Computed once from the initial firePower: 20 - 2*3 = 14 units per tick.
     */
    private double bulletSpeed = 20.0 - firePower * 3;
    
    public void run() {
        while(true) {
            doScan();
            doTargeting();
            setAdjustRadarForGunTurn(true);
            setFire(firePower);
            execute();
        }
    }

    public void doTargeting() {
        double absBearing = absoluteBearing(getX(), getY(), enemyFutureX, enemyFutureY);
        setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing - getGunHeadingRadians()));
    }

    public void onScannedRobot(ScannedRobotEvent e) {
        absoluteBearing = getHeadingRadians() + e.getBearingRadians();
        enemyDistance = e.getDistance();
        enemyHeading = e.getHeadingRadians();
        enemyVelocity = e.getVelocity();

        // Get current enemy position
        enemyX = getX() + Math.sin(absoluteBearing) * e.getDistance();
        enemyY = getY() + Math.cos(absoluteBearing) * e.getDistance();

        // Get future enemy position
        enemyFutureX = enemyX + Math.sin(enemyHeading) * enemyVelocity * (e.getDistance() / bulletSpeed);
        enemyFutureY = enemyY + Math.cos(enemyHeading) * enemyVelocity * (e.getDistance() / bulletSpeed);

        timeSinceLastScan = 0;

		// Reverses and queues 185 units once the previous move ends; the first scan flips -1 to 1,
		// so the robot moves ahead first.
		if (getDistanceRemaining() == 0) {
			moveDirection = -moveDirection;
			setAhead(185 * moveDirection);
		}

        // Circle the enemy, angling in when far away and out when close
        setTurnRightRadians(e.getBearingRadians() + Math.PI / 2
                - 0.5236 * moveDirection * (e.getDistance() > 200.0 ? 1 : -1));
    }

    private final void doGun() {
        double gunTurn = Utils.normalRelativeAngle(absoluteBearing - getGunHeadingRadians());
        setTurnGunRightRadians(gunTurn);
    }

    private final void doScan() {
        timeSinceLastScan++;
        scanDirection *= scanDirection;
        // Scans reset the counter to 0 and each tick increments it first, so the lock holds for
        // counts 1 and 2.
        if (timeSinceLastScan < 3) {
            // Enemy recently seen: keep the radar locked on it
            double radarTurn = Utils.normalRelativeAngle(absoluteBearing - getRadarHeadingRadians());
            // Doubling the turn swings the radar past the enemy so it stays inside the scan arc.
            radarTurn *= 2 * scanDirection;
            setTurnRadarRightRadians(radarTurn);
        } else {
            setTurnRadarRightRadians(Double.POSITIVE_INFINITY);
        }
    }

    // Absolute bearing in radians from (x1, y1) to (x2, y2)
    double absoluteBearing(double x1, double y1, double x2, double y2) {
        double xo = x2 - x1;
        double yo = y2 - y1;
        double hyp = Point2D.distance(x1, y1, x2, y2);
        // asin gives -90..90 degrees from north; the branches map it to 0..360 clockwise. Example:
        // xo=-3, yo=-4 gives asin(-0.6)≈-36.87, so bearing 216.87.
        double arcSin = Math.toDegrees(Math.asin(xo / hyp));
        // If either offset is exactly zero, no branch matches and the bearing stays 0.
        double bearing = 0.0;
        if (xo > 0.0 && yo > 0.0) {
            bearing = arcSin;
        } else if (xo < 0.0 && yo > 0.0) {
            bearing = 360.0 + arcSin;
        } else if (xo > 0.0 && yo < 0.0) {
            bearing = 180.0 - arcSin;
        } else if (xo < 0.0 && yo < 0.0) {
            bearing = 180.0 - arcSin;
        }
        return Math.toRadians(bearing);
    }
}
