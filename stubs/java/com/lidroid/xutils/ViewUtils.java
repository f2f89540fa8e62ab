/*
 * Unlike xUtils 2, whose ViewUtils also handles its other injection and event annotations such as
 * @OnLongClick, this stub acts only on @ViewInject fields and @OnClick methods, found by
 * reflection in each class up to Activity.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils 2's ViewUtils: inject(Activity) fills each @ViewInject field with
 * findViewById, and makes each @OnClick (View) method the click listener of its views.
 * Ids not found in the layout are skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(final Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.value());
				if (view != null) {
					try {
						field.setAccessible(true);
						field.set(activity, view);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = activity.findViewById(id);
					if (view != null) {
						view.setOnClickListener(v -> call(method, activity, v));
					}
				}
			}
		}
	}

	private static void call(Method method, Object target, View view) {
		try {
			method.invoke(target, view);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
