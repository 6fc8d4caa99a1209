/*
 * Lets a ViewModelProvider build a UserViewModel with the Application it needs.
 */
package com.ralnotor.test

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralnotor.test.dao.UserViewModel

class UserViewModelFactory(private val application: Application)
    : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any requested class that UserViewModel can be assigned to gets a new UserViewModel.
        // Every other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
            return UserViewModel(application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
