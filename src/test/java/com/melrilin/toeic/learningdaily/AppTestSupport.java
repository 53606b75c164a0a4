package com.melrilin.toeic.learningdaily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrilin.toeic.learningdaily.draw.objects.BaseBtn;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.robolectric.Robolectric;

import server.StubServer;

/**
 * Runs the app as its users do: MainActivity from the manifest, the main looper driving the engine
 * and background tasks, touches through the engine's content view, the stub server on this machine.
 */
public final class AppTestSupport {

	private static boolean sServerUp;

	private AppTestSupport() {
	}

	/** Starts the stub server once for the whole run (or uses one that already listens). */
	public static void startServer() throws IOException {
		if (sServerUp) return;
		try {
			StubServer.start(StubServer.DEFAULT_PORT, new File("stubs/server"));
		} catch (BindException alreadyRunning) {
			// the README's server is up
		}
		sServerUp = true;
	}

	/** Starts the app from its launcher and runs it past the splash to the menu. */
	public static MainActivity startApp() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		run(3000);
		return activity;
	}

	/** Runs the main looper for the given time, letting background tasks post their results. */
	public static void run(long millis) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			// a task still working in the background gets up to 5 s of real time
			for (int i = 0; i < 1000 && tasks.getActiveCount() + tasks.getQueue().size() > 0; i++) Thread.sleep(5);
		}
	}

	/** The scene on screen: the deepest child scene of the engine's scene. */
	public static Scene screen(MainActivity activity) {
		Scene scene = activity.getEngine().getScene();
		while (scene.getChildScene() != null) scene = scene.getChildScene();
		return scene;
	}

	/** Finds a touchable button of the screen by its id, or null. */
	public static BaseBtn button(MainActivity activity, int id) {
		for (Entity area : screen(activity).getTouchAreas()) {
			if (area instanceof BaseBtn && ((BaseBtn) area).getId() == id) return (BaseBtn) area;
		}
		return null;
	}

	/** The button's top-left corner in camera coordinates. */
	public static float[] position(Entity entity, Scene scene) {
		float x = 0, y = 0;
		for (Entity e = entity; e != null && e != scene; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		return new float[] {x, y};
	}

	/** The texts that an entity and its children show, in order. */
	public static List<String> texts(Entity entity) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < entity.getChildCount(); i++) {
			Entity child = entity.getChildByIndex(i);
			if (child instanceof Text) texts.add(((Text) child).getText().toString());
			texts.addAll(texts(child));
		}
		return texts;
	}

	/** How many children of the entity show this art. */
	public static int count(Entity parent, Object region) throws ReflectiveOperationException {
		int n = 0;
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildByIndex(i) instanceof Sprite && art(parent.getChildByIndex(i)) == region) n++;
		}
		return n;
	}

	/** A field's value, declared on the object's class or a superclass. */
	public static Object getField(Object target, String name) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The text of a screen's or a dialog's text view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The art a sprite shows (the stand-in's sprite keeps its texture region to itself). */
	public static ITextureRegion art(Entity sprite) throws ReflectiveOperationException {
		Field region = Sprite.class.getDeclaredField("mTextureRegion");
		region.setAccessible(true);
		return (ITextureRegion) region.get(sprite);
	}

	/** Taps the middle of the screen's button with this id, then runs the app for a second. */
	public static void tapButton(MainActivity activity, int id) throws InterruptedException {
		BaseBtn btn = button(activity, id);
		if (btn == null) throw new AssertionError("no button " + id + " on " + screen(activity).getClass().getSimpleName());
		float[] xy = position(btn, screen(activity));
		tap(activity, xy[0] + btn.getWidth() / 2, xy[1] + btn.getHeight() / 2);
	}

	/** A finger down and up at camera coordinates, through the engine's content view. */
	public static void tap(MainActivity activity, float x, float y) throws InterruptedException {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		run(1000);
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
