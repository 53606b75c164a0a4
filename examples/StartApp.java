import com.melrilin.toeic.learningdaily.AppTestSupport;
import com.melrilin.toeic.learningdaily.MainActivity;
import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, with Robolectric as its host: the application and MainActivity
 * come from the manifest, and the main looper runs the engine past the splash. Prints the screen,
 * then delivers the taps of -Dtaps="x,y x,y ..." (camera coordinates) and prints it after each.
 * Not run by the test command; see the README for how to start it with the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainActivity activity = AppTestSupport.startApp();
		print(activity);
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if (tap.isEmpty()) continue;
			String[] xy = tap.split(",");
			System.out.println("== tap " + tap);
			AppTestSupport.tap(activity, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			AppTestSupport.run(500);
			print(activity);
		}
	}

	private static void print(MainActivity activity) {
		Scene scene = AppTestSupport.screen(activity);
		System.out.println("screen: " + scene.getClass().getSimpleName());
		for (Entity area : scene.getTouchAreas()) {
			if (area instanceof BaseBtn) {
				float[] xy = AppTestSupport.position(area, scene);
				System.out.printf("  button %d at %.0f,%.0f size %.0fx%.0f%n", ((BaseBtn) area).getId(),
						xy[0], xy[1], area.getWidth(), area.getHeight());
			}
		}
		printTexts(scene);
	}

	private static void printTexts(Entity entity) {
		for (int i = 0; i < entity.getChildCount(); i++) {
			Entity child = entity.getChildByIndex(i);
			if (child instanceof Text) System.out.println("  text: " + ((Text) child).getText());
			printTexts(child);
		}
	}
}
