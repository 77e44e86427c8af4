/*
 * Builds each screen's view model from one shared repository, choosing the constructor by the
 * class requested. The factory receives a repository and an optional Application once. create then
 * tests the requested class against each known view model in turn. The first match downcasts
 * repository to the type that constructor needs and builds the model. The caller must give the
 * factory the repository that fits the view model it will request, or the cast throws
 * ClassCastException. Three branches also need a non-null application.
 */
package base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import repository.AddressRepository
import repository.AdditionalFieldRepository
import repository.ApplyCouponRepository
import repository.BillingRepository
import repository.BookmarkRepository
import repository.CartRepository
import repository.CategoryRepository
import repository.CustomPageRepository
import repository.CustomSearchRepository
import repository.DefaultErrorRepository
import repository.DetailsRepository
import repository.FieldEditorRepository
import repository.ForgotPasswordRepository
import repository.HomeRepository
import repository.LoginRepository
import repository.MenuRepository
import repository.MyAppsRepository
import repository.MyOrdersRepository
import repository.PageListRepository
import repository.PaymentsRepository
import repository.PostListRepository
import repository.ProductCategoryRepository
import repository.ProductDetailsRepository
import repository.ProductListRepository
import repository.ProfileRepository
import repository.ReviewsRepository
import repository.RewardsRepository
import repository.SettingsRepository
import repository.ShippingRepository
import repository.SplashRepository
import repository.WebviewRepository
import viewmodel.AddressViewModel
import viewmodel.AdditionalFieldViewModel
import viewmodel.ApplyCouponViewModel
import viewmodel.BillingViewModel
import viewmodel.BookmarkViewModel
import viewmodel.CartViewModel
import viewmodel.CategoryViewModel
import viewmodel.CustomPageState
import viewmodel.CustomPageViewModel
import viewmodel.CustomSearchViewModel
import viewmodel.DefaultErrorViewModel
import viewmodel.FieldEditorViewModel
import viewmodel.ForgotPasswordViewModel
import viewmodel.HomeViewModel
import viewmodel.LoginViewModel
import viewmodel.MenuViewModel
import viewmodel.MyAppsViewModel
import viewmodel.MyOrdersViewModel
import viewmodel.PageListViewModel
import viewmodel.PaymentsViewModel
import viewmodel.PostComposeState
import viewmodel.ProductCategoryViewModel
import viewmodel.ProductDetailsViewModel
import viewmodel.ProductListAltViewModel
import viewmodel.ProductListViewModel
import viewmodel.ProfileViewModel
import viewmodel.ReviewsViewModel
import viewmodel.RewardsViewModel
import viewmodel.SettingsViewModel
import viewmodel.ShippingViewModel
import viewmodel.SplashViewModel
import viewmodel.WebviewViewModel

/**
 * repository is typed as the base Repository and is only narrowed inside create. application may
 * be null as long as no branch that needs it is reached.
 */
class ViewModelFactory(val repository: Repository, val application: Application?) :
    ViewModelProvider.NewInstanceFactory() {

    /**
     * Branches are tried from top to bottom. isAssignableFrom is true when modelClass equals the
     * listed class or is one of its supertypes, so a request for a shared supertype is served by
     * the earliest listed class it covers. The value of the when is cast unchecked to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // Splash, Login and DefaultError use application!!, which throws NullPointerException when
        // the factory was built with a null application.
        modelClass.isAssignableFrom(SplashViewModel::class.java) ->
            SplashViewModel(repository as SplashRepository, application!!)
        // Branches that take only a repository ignore application, so a null application is fine
        // for them.
        modelClass.isAssignableFrom(MyAppsViewModel::class.java) ->
            MyAppsViewModel(repository as MyAppsRepository)
        modelClass.isAssignableFrom(MenuViewModel::class.java) ->
            MenuViewModel(repository as MenuRepository)
        modelClass.isAssignableFrom(PageListViewModel::class.java) ->
            PageListViewModel(repository as PageListRepository)
        // PostComposeState is built from a PostListRepository, the same way as the view models
        // around it.
        modelClass.isAssignableFrom(PostComposeState::class.java) ->
            PostComposeState(repository as PostListRepository)
        // For example, a factory built with a LoginRepository and a null application fails at
        // application!! when LoginViewModel is requested. One built with a MenuRepository fails
        // the cast with ClassCastException instead.
        modelClass.isAssignableFrom(LoginViewModel::class.java) ->
            LoginViewModel(repository as LoginRepository, application!!)
        modelClass.isAssignableFrom(ForgotPasswordViewModel::class.java) ->
            ForgotPasswordViewModel(repository as ForgotPasswordRepository)
        modelClass.isAssignableFrom(ProfileViewModel::class.java) ->
            ProfileViewModel(repository as ProfileRepository)
        modelClass.isAssignableFrom(SettingsViewModel::class.java) ->
            SettingsViewModel(repository as SettingsRepository)
        // CustomPageState takes a DetailsRepository, not a repository named after itself, so the
        // factory for it must hold that type.
        modelClass.isAssignableFrom(CustomPageState::class.java) ->
            CustomPageState(repository as DetailsRepository)
        modelClass.isAssignableFrom(WebviewViewModel::class.java) ->
            WebviewViewModel(repository as WebviewRepository)
        modelClass.isAssignableFrom(CustomPageViewModel::class.java) ->
            CustomPageViewModel(repository as CustomPageRepository)
        modelClass.isAssignableFrom(CustomSearchViewModel::class.java) ->
            CustomSearchViewModel(repository as CustomSearchRepository)

        modelClass.isAssignableFrom(HomeViewModel::class.java) ->
            HomeViewModel(repository as HomeRepository)
        modelClass.isAssignableFrom(CategoryViewModel::class.java) ->
            CategoryViewModel(repository as CategoryRepository)
        modelClass.isAssignableFrom(ProductDetailsViewModel::class.java) ->
            ProductDetailsViewModel(repository as ProductDetailsRepository)
        modelClass.isAssignableFrom(ProductListViewModel::class.java) ->
            ProductListViewModel(repository as ProductListRepository)
        modelClass.isAssignableFrom(ProductCategoryViewModel::class.java) ->
            ProductCategoryViewModel(repository as ProductCategoryRepository)
        modelClass.isAssignableFrom(ReviewsViewModel::class.java) ->
            ReviewsViewModel(repository as ReviewsRepository)
        modelClass.isAssignableFrom(BillingViewModel::class.java) ->
            BillingViewModel(repository as BillingRepository)
        modelClass.isAssignableFrom(ShippingViewModel::class.java) ->
            ShippingViewModel(repository as ShippingRepository)
        modelClass.isAssignableFrom(CartViewModel::class.java) ->
            CartViewModel(repository as CartRepository)
        modelClass.isAssignableFrom(ApplyCouponViewModel::class.java) ->
            ApplyCouponViewModel(repository as ApplyCouponRepository)
        modelClass.isAssignableFrom(RewardsViewModel::class.java) ->
            RewardsViewModel(repository as RewardsRepository)
        modelClass.isAssignableFrom(FieldEditorViewModel::class.java) ->
            FieldEditorViewModel(repository as FieldEditorRepository)
        modelClass.isAssignableFrom(AddressViewModel::class.java) ->
            AddressViewModel(repository as AddressRepository)
        modelClass.isAssignableFrom(AdditionalFieldViewModel::class.java) ->
            AdditionalFieldViewModel(repository as AdditionalFieldRepository)
        modelClass.isAssignableFrom(PaymentsViewModel::class.java) ->
            PaymentsViewModel(repository as PaymentsRepository)
        modelClass.isAssignableFrom(MyOrdersViewModel::class.java) ->
            MyOrdersViewModel(repository as MyOrdersRepository)
        // ProductListAltViewModel is built from the same ProductListRepository type as
        // ProductListViewModel, so one repository instance can back either.
        modelClass.isAssignableFrom(ProductListAltViewModel::class.java) ->
            ProductListAltViewModel(repository as ProductListRepository)
        // The cast succeeds only if the factory's repository is a DefaultErrorRepository or a
        // subclass of it. This branch also needs a non-null application.
        modelClass.isAssignableFrom(DefaultErrorViewModel::class.java) ->
            DefaultErrorViewModel(repository as DefaultErrorRepository, application!!)
        // After this last branch, any unmatched class falls to else, which throws
        // IllegalArgumentException rather than returning a default model.
        modelClass.isAssignableFrom(BookmarkViewModel::class.java) ->
            BookmarkViewModel(repository as BookmarkRepository)
        else -> throw IllegalArgumentException("------ViewModel Class not found!")
    } as T

}
