/*
 * Wires the help screens' graph. Shared services are singles, made once on first lookup. Loaders
 * and each screen's ReducerViewModel are factories, so every injection builds a new reducer with
 * its own state. Every screen is bound under the one type ViewModel and told apart only by its
 * qualifier: home, article, message, previous_conversations, conversation or compose_reply. A
 * lookup without the name cannot pick a screen. Helpers built inline with constructors belong to
 * the object they are built for and are never shared.
 */
package com.melvinia.beacon.internal.presentation.inject.modules

import app.article.ArticleHtmlRenderer
import app.article.ArticleStateStore
import app.attachments.AttachmentManager
import app.attachments.AttachmentUploader
import app.attachments.ColorScheme
import app.attachments.CustomTabsLauncher
import app.attachments.Permissions
import app.attachments.ResolveUrisToAttachmentUseCase
import app.attachments.StringResolver
import app.attachments.ThemeColors
import app.beacon.home.ConfigRepository
import app.beacon.home.HomeStateLoader
import app.beacon.home.IdentifyCustomerUseCase
import app.beacon.remote.BeaconApiRepository
import app.beacon.remote.BeaconApiService
import app.beacon.usecase.GetArticleSuggestionsUseCase
import app.contact.ContactFormStateBuilder
import app.contact.ContactFormSubmitter
import app.contact.ConversationsLoader
import app.contact.PreFilledFormSaver
import app.conversation.AttachmentUploaderUseCase
import app.conversation.ConversationPreviewsUseCase
import app.conversation.CreateChatUseCase
import app.conversation.IdentifyAndLoadMessagesUseCase
import app.conversation.MarkThreadReadUseCase
import app.conversation.SendMessageUseCase
import app.cookies.CookiePersister
import app.pushregistration.PushRegistrationRepository
import app.data.MoshiJsonProvider
import attachments.HelpBotTypingUseCase
import beacon.data.BeaconRepositoryImpl
import chat.sync2.ChatAgentAvailabilityUseCase
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionConverter
import com.melvinia.beacon.internal.core.util.DeviceTime
import com.melvinia.beacon.internal.data.remote.BeaconUiApiService
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.data.remote.chat.ChatApiService
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationReducer
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsReducer
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import com.melvinia.beacon.internal.presentation.ui.message.SendMessageReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import drafts.DraftsProvider
import network.BeaconRepository
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import viewmodel.ReducerViewModel
import viewmodel.ViewModel

/**
 * The help API's base address: the setting belvetia.help.url, by default the stand-in on this machine.
 */
internal val helpApiUrl: String = System.getProperty("belvetia.help.url", "http://127.0.0.1:8093/")

/**
 * The help API and the screens over it: home, articles, the contact form, previous conversations, a
 * conversation and its reply.
 */
internal val screens = module {
    single { StringResolver() }
    // Bound as ColorScheme, so a lookup must ask for that type, not ThemeColors.
    single<ColorScheme> { ThemeColors(get(), get()) }
    single { CustomTabsLauncher(get(), get()) }
    // Each Retrofit service gets its own OkHttpClient, so the two services keep separate
    // connection pools and settings.
    single {
        Retrofit.Builder().baseUrl(helpApiUrl).client(OkHttpClient())
            .addConverterFactory(MoshiJsonProvider.getConverterFactory()).build()
            .create(BeaconUiApiService::class.java)
    }
    // Permissions is made inline, so only this manager holds it.
    single { AttachmentManager(get(), Permissions(get())) }
    single { HelpBotTypingUseCase(get(), get()) }
    single { AttachmentUploader(get(), get()) }
    // The cookie persister and the suggestion converter are made here and owned by this one
    // repository.
    single<BeaconApiService> {
        BeaconApiRepository(get(), get(), CookiePersister(), get(), BeaconArticlesSuggestionConverter())
    }
    // Same base address and converter as the UI service above; only the interface differs.
    single {
        Retrofit.Builder().baseUrl(helpApiUrl).client(OkHttpClient())
            .addConverterFactory(MoshiJsonProvider.getConverterFactory()).build()
            .create(ChatApiService::class.java)
    }
    // All four arguments are resolved by type when this single is first asked for. Each one must
    // be bound in a loaded module, or that lookup throws.
    single { ChatApiClient(get(), get(), get(), get()) }
    single { DraftsProvider() }
    // DeviceTime is made fresh here; the other four arguments come from the graph.
    single<BeaconRepository> { BeaconRepositoryImpl(get(), get(), get(), get(), DeviceTime()) }
    // Each injection builds a new loader, along with new identify, availability, suggestion and
    // config helpers.
    factory {
        HomeStateLoader(get(), get(), IdentifyCustomerUseCase(get(), get()), ChatAgentAvailabilityUseCase(get(), get()), GetArticleSuggestionsUseCase(get()), ConfigRepository(get()))
    }
    factory<ViewModel>(named("home")) { ReducerViewModel(HomeReducer(get(), get())) }
    // Each article screen gets its own ArticleStateStore, so two article view models never see
    // each other's open articles.
    factory<ViewModel>(named("article")) { ReducerViewModel(ArticleReducer(get(), get(), get(), ArticleStateStore())) }
    factory { ArticleHtmlRenderer() }
    // The form builder, submitter and saver are built inline, so each message screen has its own
    // copies.
    factory<ViewModel>(named("message")) {
        ReducerViewModel(
            SendMessageReducer(
                ContactFormStateBuilder(get(), get(), ResolveUrisToAttachmentUseCase(get())),
                ContactFormSubmitter(get(), CreateChatUseCase(get(), get()), AttachmentUploaderUseCase(get()), get()),
                PreFilledFormSaver(get()),
                get()
            )
        )
    }
    factory { ConversationsLoader(get(), ConversationPreviewsUseCase(get())) }
    factory<ViewModel>(named("previous_conversations")) { ReducerViewModel(ConversationsReducer(get(), IdentifyAndLoadMessagesUseCase(get(), get()))) }
    factory<ViewModel>(named("conversation")) { ReducerViewModel(ConversationReducer(get(), get(), MarkThreadReadUseCase(get()), get())) }
    // The reply path builds its own PushRegistrationRepository and IdentifyCustomerUseCase. These
    // are new instances, not the singles the chat module binds.
    factory<ViewModel>(named("compose_reply")) {
        ReducerViewModel(
            ComposeReplyReducer(
                SendMessageUseCase(get(), AttachmentUploaderUseCase(get()), get(), get(), PushRegistrationRepository(get(), get()), IdentifyCustomerUseCase(get(), get())),
                get(),
                get()
            )
        )
    }
}
