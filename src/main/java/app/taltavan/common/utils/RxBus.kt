/*
 * One shared PublishSubject carries events of any type; a subscriber gets only the events sent
 * after it subscribes.
 */
package app.taltavan.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

/** App-wide event bus: the push service sends, screens subscribe. */
@Singleton
class RxBus @Inject constructor() {
  /**
   * Serialized, so sends from several threads reach subscribers one at a time.
   */
  private val bus = PublishSubject.create<Any>().toSerialized()

  fun send(event: Any) = bus.onNext(event)

  fun toObservable(): Observable<Any> = bus
}
