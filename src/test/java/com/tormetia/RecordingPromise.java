package com.tormetia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Promise;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Records how a module call's promise ends, as JavaScript would see it. */
class RecordingPromise implements Promise {
  private final CountDownLatch settled = new CountDownLatch(1);
  volatile Object value;
  volatile String code;
  volatile String message;

  @Override
  public void resolve(Object value) {
    this.value = value;
    settled.countDown();
  }

  @Override
  public void reject(String code, String message) {
    this.code = code;
    this.message = message;
    settled.countDown();
  }

  @Override
  public void reject(String code, Throwable throwable) {
    reject(code, String.valueOf(throwable));
  }

  /** Lets the app's clock run by up to the given time while waiting; true once settled. */
  boolean await(Duration appTime) throws InterruptedException {
    for (long t = 0; t < appTime.toMillis() && !settled.await(10, TimeUnit.MILLISECONDS); t += 100) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
    return settled.await(1, TimeUnit.SECONDS);
  }
}
