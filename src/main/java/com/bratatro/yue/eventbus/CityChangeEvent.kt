/*
 * Carries the newly chosen service city over the EventBus.
 */
package com.bratatro.yue.eventbus

import com.bratatro.yue.data.model.ServiceCity

class CityChangeEvent(val city: ServiceCity)
