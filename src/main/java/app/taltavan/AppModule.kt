/*
 * Hilt bindings for the whole app: one Room database and one ApiService per process, each built
 * from the application context, so every injection point shares the same instances.
 */
package app.taltavan

import android.content.Context
import app.taltavan.db.LocalDB
import app.taltavan.service.ApiService
import app.taltavan.service.RetrofitInstance
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
  @Provides
  @Singleton
  fun provideLocalDB(@ApplicationContext context: Context): LocalDB = LocalDB.create(context)

  @Provides
  @Singleton
  fun provideApiService(@ApplicationContext context: Context): ApiService =
    RetrofitInstance.getLoginService(context)
}
