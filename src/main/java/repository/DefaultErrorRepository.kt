/*
 * Wraps an ApiInterface that the asyncDashboard and defaultData extensions call through api.
 */
package repository

import base.Repository
import app.prostationary.android.network.ApiInterface

class DefaultErrorRepository(val api: ApiInterface) : Repository()
