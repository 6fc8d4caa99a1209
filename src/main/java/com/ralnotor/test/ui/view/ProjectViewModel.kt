/*
 * Holds the state for the project screen. On creation it loads the class list and selects the
 * first class that is not excluded. It exposes a paging flow that switches whenever the selection
 * changes. Each class name's flow is built once and reused, so returning to a class replays its
 * cached pages instead of reloading. loadingClasses stays true only while a newly built flow has
 * not yet delivered data.
 */
package com.ralnotor.test.ui.view

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.ralnotor.test.Network.Paging
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.StateChange
import com.ralnotor.test.tools.Result

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@HiltViewModel
class ProjectViewModel @Inject constructor(private val repository: ProjectRepository) : ViewModel() {

    private val TAG = "ProjectViewModel"
    /**
     * This is the same app id that ProjectRepository hardcodes for paging.
     */
    private val appid = 10000
    /**
     * Starts as Loading because init launches loadClasses right away.
     */
    private val _classesState: MutableState<UiState<List<Paging>>> =
        mutableStateOf(UiState.Loading)
    val classesState: State<UiState<List<Paging>>> = _classesState

    /**
     * Backed by Compose state, so composables that read it through isClassLoading recompose when
     * it changes.
     */
    private var loadingClasses by mutableStateOf(false)
    // 当前选中的分类
    private val _selectedClass = MutableStateFlow<String?>(null)
    val selectedClassFlow = _selectedClass.asStateFlow()


    val selectedClass: String?
        get() = _selectedClass.value

    // 分页数据流
    private val flowCache = mutableMapOf<String, Flow<PagingData<ProjectData>>>()

    /**
     * flatMapLatest stops collecting the previous class's flow when the selection changes. A null
     * selection, before the classes arrive or when none remain after filtering, emits empty
     * PagingData.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pagingDataFlow: Flow<PagingData<ProjectData>> = _selectedClass.flatMapLatest { className ->
        if (className == null) {
            flowOf(PagingData.empty())
        } else {
            // Only a newly built flow loads; its first data resets this. A cached flow has loaded.
            loadingClasses = className !in flowCache // Start loading

            Log.d(TAG, ": loading")
            // Example: selecting A builds and caches A's flow with loading set true. Selecting B
            // and then A again reuses the cached flow, and loading stays false. cachedIn keeps the
            // loaded pages alive in viewModelScope.
            flowCache[className]
                ?: repository.getPagingDara(className).onEach {
                    Log.d(TAG, ": over")
                    // Update loading state when data arrives
                    loadingClasses = false
                }
                    .cachedIn(viewModelScope)
                    .also { flowCache[className] = it }
        }
    }

    init {
        loadClasses()
    }

    private fun loadClasses() {
        viewModelScope.launch {
            // The state is reset to Loading for each call, before the request is made.
            _classesState.value = UiState.Loading

            when (val result = repository.getClasses(appid)) {
                is Result.Success -> {
                    // The same class name is filtered out of both the shown list and the default
                    // selection. An empty list leaves the selection null.
                    _classesState.value = UiState.Success(result.data.filter { it.classname != "萌友分享"})

                    // 默认选择第一个分类
                    _selectedClass.value = result.data.filter { it.classname != "萌友分享"}.firstOrNull()?.classname
                }

                is Result.Error -> {
                    // On failure the current selection is left unchanged.
                    _classesState.value = UiState.Error(result.exception)
                }
            }.exhaustive
        }
    }


    // 判断是否正在加载分类
    fun isClassLoading(): Boolean {
        return loadingClasses
    }


    fun selectClass(className: String) {
        // StateChange.isloading is cleared on every call, even when the same class is selected
        // again.
        StateChange.isloading = false

        if (_selectedClass.value != className) {
            _selectedClass.value = className
        }
    }
}

/**
 * Returns its receiver unchanged. Using it on the when makes the when an expression, so the
 * compiler checks that the branches are exhaustive.
 */
val <T> T.exhaustive: T
    get()= this
