package com.melvinia.beacon.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.article.ArticleDetailAdapter
import app.article.ArticleDetailView
import app.attachments.StringResolver
import app.beacon.state.HomeState
import app.beacon.ui.ArticleListAdapter
import app.beacon.ui.HomeAction
import app.beacon.ui.HomeTab
import app.ui.ext.setVisibleOrGone
import beacon.koin.BeaconKoinComponents
import com.google.android.material.tabs.TabLayout
import com.melvinia.beacon.internal.domain.model.ArticleDocUI
import com.melvinia.beacon.internal.domain.model.ArticleLinkUI
import com.melvinia.beacon.internal.domain.model.ArticleUI
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer
import com.melvinia.beacon.internal.presentation.ui.article.ArticleReducer.ArticleAction
import com.melvinia.beacon.internal.presentation.ui.home.HomeReducer
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import viewmodel.ViewModel

/**
 * Hosts the help screens: the home with its ANSWER and ASK tabs, and the articles opened over it.
 */
class BeaconActivity : AppCompatActivity(), BeaconKoinComponents {

    private val home: ViewModel by inject(named("home"))
    private val article: ViewModel by inject(named("article"))
    private val stringResolver: StringResolver by inject()

    private lateinit var tabs: TabLayout
    private lateinit var articleStack: RecyclerView
    private val articlesAdapter = ArticleListAdapter(::openArticle) { home.interpret(HomeAction.SelectTab(HomeTab.ASK)) }
    private val stackAdapter = ArticleDetailAdapter(
        ArticleDetailView.ArticleDetailItemClicks(
            closeClick = { article.interpret(ArticleAction.Close(it)) },
            linkClick = { url, linked -> article.interpret(ArticleAction.Link(url, linked)) },
            relatedArticleClick = { article.interpret(ArticleAction.Open(it)) },
            reloadArticleClick = { article.interpret(ArticleAction.Reload(it)) },
            positiveRatingClick = { article.interpret(ArticleAction.Rate(it, true)) },
            negativeRatingClick = { article.interpret(ArticleAction.Rate(it, false)) },
            onKeepSearchingClick = { article.interpret(ArticleAction.Close(0)) },
            onTalkToUsClick = {
                article.interpret(ArticleAction.Close(0))
                home.interpret(HomeAction.SelectTab(HomeTab.ASK))
            }
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity)
        tabs = requireViewById(R.id.homeTabs)
        tabs.addTab(tabs.newTab().setText(stringResolver.answerTab))
        tabs.addTab(tabs.newTab().setText(stringResolver.askTab))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = home.interpret(HomeAction.SelectTab(HomeTab.fromOrdinal(tab.position)))
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        requireViewById<TextView>(R.id.askMessage).text = stringResolver.messageOption
        requireViewById<TextView>(R.id.askChat).text = stringResolver.chatOption
        requireViewById<TextView>(R.id.askPreviousMessages).text = stringResolver.previousMessagesOption
        requireViewById<RecyclerView>(R.id.homeArticles).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = articlesAdapter
        }
        articleStack = requireViewById<RecyclerView>(R.id.articleStack).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = stackAdapter
        }
        home.state.observe(this, ::renderHome)
        article.state.observe(this) { state ->
            val articles = state as ArticleReducer.Articles
            stackAdapter.setDocsOnly(articles.docsOnly)
            stackAdapter.submitList(articles.articles)
            articleStack.setVisibleOrGone(articles.articles.isNotEmpty())
        }
    }

    private fun renderHome(state: Any) {
        val homeTab = when (state) {
            is HomeState.ArticlesLoaded -> HomeTab.ANSWER.also { articlesAdapter.setItems(state.suggestedArticles) }
            is HomeState.ConversationHomeState -> state.homeTab.also {
                articlesAdapter.setItems(state.suggestedArticles)
                showAskOptions(state.showChatOption, state.showPreviousConversations)
            }
            is HomeState.ChatAgentsState -> HomeTab.ASK.also { showAskOptions(state.showChatOption, state.showPreviousMessages) }
            else -> null.also { requireViewById<TextView>(R.id.homeError).text = (state as HomeReducer.LoadFailed).error.toString() }
        }
        tabs.setVisibleOrGone(state is HomeState.ConversationHomeState)
        homeTab?.let { tabs.getTabAt(it.ordinal)?.select() }
        requireViewById<View>(R.id.homeArticles).setVisibleOrGone(homeTab == HomeTab.ANSWER)
        requireViewById<View>(R.id.homeAsk).setVisibleOrGone(homeTab == HomeTab.ASK)
        requireViewById<View>(R.id.homeError).setVisibleOrGone(homeTab == null)
    }

    private fun showAskOptions(chat: Boolean, previousMessages: Boolean) {
        requireViewById<View>(R.id.askChat).setVisibleOrGone(chat)
        requireViewById<View>(R.id.askPreviousMessages).setVisibleOrGone(previousMessages)
    }

    private fun openArticle(articleUI: ArticleUI) = when (articleUI) {
        is ArticleDocUI -> article.interpret(ArticleAction.Open(articleUI.id))
        is ArticleLinkUI -> home.interpret(HomeAction.OpenArticle(articleUI.url))
    }

    override fun onBackPressed() {
        if (stackAdapter.itemCount > 0) article.interpret(ArticleAction.Close(0)) else super.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, BeaconActivity::class.java))
        }
    }
}
