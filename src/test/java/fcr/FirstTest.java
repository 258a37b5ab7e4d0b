/*
 * Runs fcr.First in two real three-round Robocode battles, first against sample.SittingDuck and
 * then against sample.Walls, and records every turn snapshot once before any test runs. The shared
 * listener appends to whichever list battle last put in turns, so the battles must run one after
 * the other. Each test then only reads the stored snapshots and results.
 */
package fcr;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

/** Runs fcr.First in real Robocode battles (RANDOMSEED is set in pom.xml) and reads the turns. */
public class FirstTest {
    /**
     * turns is the list the listener is filling now, while duckTurns and wallsTurns keep each
     * finished battle's list.
     */
    private static List<ITurnSnapshot> turns, duckTurns, wallsTurns;
    /** Results of the last battle, the one against sample.Walls. */
    private static BattleResults[] wallsResults;

    @BeforeClass
    public static void fight() throws Exception {
        File dir = new File("target/robocode-test");
        new File(dir, "config").mkdirs();
        // Points the engine at the installed sample robots and at the compiled classes, so it can
        // load both fcr.First and its enemies.
        Files.writeString(new File(dir, "config/robocode.properties").toPath(),
                "robocode.options.development.path=/usr/share/games/robocode/robots,"
                        + new File("target/classes").getAbsolutePath() + "\n");
        RobocodeEngine engine = new RobocodeEngine(dir);
        engine.addBattleListener(new BattleAdaptor() {
            public void onTurnEnded(TurnEndedEvent e) {
                turns.add(e.getTurnSnapshot());
            }

            public void onBattleCompleted(BattleCompletedEvent e) {
                wallsResults = e.getIndexedResults();
            }
        });
        duckTurns = battle(engine, "sample.SittingDuck");
        wallsTurns = battle(engine, "sample.Walls");
        engine.close();
    }

    private static List<ITurnSnapshot> battle(RobocodeEngine engine, String enemy) {
        // A fresh list per battle keeps the two recordings apart, and the blocking runBattle call
        // below means the list is complete on return.
        turns = new ArrayList<>();
        // The tests read robot index 0 as fcr.First and index 1 as the enemy, following this
        // order.
        engine.runBattle(new BattleSpecification(3, new BattlefieldSpecification(800, 600),
                engine.getLocalRepository("fcr.First*," + enemy)), true);
        return turns;
    }

    private static boolean bothAlive(ITurnSnapshot t) {
        return t.getRobots()[0].getState().isAlive() && t.getRobots()[1].getState().isAlive();
    }

    @Test
    public void fightsTheBattleToItsEnd() {
        assertEquals("fcr.First*", wallsResults[0].getTeamLeaderName());
        // Rounds count from 0, so a last turn in round 2 shows that all three rounds were fought.
        assertEquals(2, wallsTurns.get(wallsTurns.size() - 1).getRound());
        assertTrue(wallsResults[0].getFirsts() > 0);
    }

    @Test
    public void radarStaysLockedOnTheEnemyAfterTheFirstSweep() {
        for (ITurnSnapshot t : wallsTurns) {
            IRobotSnapshot me = t.getRobots()[0], enemy = t.getRobots()[1];
            // The first 19 turns are skipped to give the radar time to find the enemy.
            if (t.getTurn() >= 20 && bothAlive(t)) {
                // Passing dx first gives a bearing clockwise from north, as Robocode headings are,
                // so an enemy due east gives pi/2.
                double bearing = Math.atan2(enemy.getX() - me.getX(), enemy.getY() - me.getY());
                // Wrapping the difference into -pi..pi makes a heading of 6.2 radians close to a
                // bearing of 0.
                assertEquals("turn " + t.getTurn(), 0,
                        Utils.normalRelativeAngle(me.getRadarHeading() - bearing), Math.toRadians(25));
            }
        }
    }

    @Test
    public void gunLeadsAMovingEnemyWithPowerTwoBullets() {
        // A bullet appears in many snapshots, so sets keyed by bullet id count each one once.
        Set<Integer> fired = new HashSet<>(), hit = new HashSet<>();
        double maxPower = 0;
        for (ITurnSnapshot t : wallsTurns) {
            for (IBulletSnapshot b : t.getBullets()) {
                if (b.getOwnerIndex() == 0) {
                    fired.add(b.getBulletId());
                    maxPower = Math.max(maxPower, b.getPower());
                    if (b.getState() == BulletState.HIT_VICTIM) {
                        hit.add(b.getBulletId());
                    }
                }
            }
        }
        // Robocode fires less than asked only when energy runs short.
        assertEquals(2.0, maxPower, 0);
        // Aiming at where sample.Walls is now hits it far less often than one in ten.
        assertTrue(hit.size() + " of " + fired.size(), hit.size() * 10 >= fired.size());
    }

    @Test
    public void movesIn185PixelLegsAndCirclesAt200Pixels() {
        List<Long> legs = new ArrayList<>();
        double leg = 0, lastVelocity = 0;
        for (ITurnSnapshot t : duckTurns) {
            IRobotSnapshot me = t.getRobots()[0], duck = t.getRobots()[1];
            double velocity = me.getVelocity();
            // The product is negative only when the direction flips, which closes a leg.
            if (velocity * lastVelocity < 0) {
                legs.add(Math.round(leg));
                leg = 0;
            }
            // Each turn moves the robot by its speed, so summing speeds gives the leg's length in
            // pixels.
            leg += Math.abs(velocity);
            // Keeping the last nonzero velocity stops a turn at rest from hiding a reversal.
            lastVelocity = velocity == 0 ? lastVelocity : velocity;
            if (t.getTurn() >= 150 && bothAlive(t)) {
                assertEquals(200, Math.hypot(duck.getX() - me.getX(), duck.getY() - me.getY()), 50);
            }
        }
        // The leg still open when the recording ends is never added.
        assertTrue(legs.toString(), legs.stream().filter(l -> l == 185).count() >= 10);
    }
}
