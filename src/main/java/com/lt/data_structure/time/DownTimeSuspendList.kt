/*
 * Keeps values that each expire after downTime milliseconds: add launches a coroutine in the given
 * scope that waits, then deletes its own entry. All list access is serialized by one mutex, and
 * every removal cancels the matching expiry job.
 */
package com.lt.data_structure.time

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 一个列表, 移除数据的操作是一个耗时操作(延时操作)
 *
 * */
class DownTimeSuspendList<T>(
    private val downTime: Long,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Each value is paired with the job that will later remove it; equal values stay as separate
     * entries.
     */
    private val list = ArrayList<Pair<Job, T>>()
    private val mutex = Mutex()
    suspend fun removeFirst(value: T): Boolean =
        mutex.withLock {
            // Only the earliest matching entry is removed.
            val pair = list.firstOrNull { it.second == value } ?: return false
            pair.first.cancel()
            list.remove(pair)
            true
        }

    suspend fun removeAll(value: T): Boolean {
        return mutex.withLock {
            val remove = list.filter {
                it.second == value
            }
            remove.forEach {
                it.first.cancel()
                list.remove(it)
            }
            remove.isNotEmpty()
        }
    }

    suspend fun clear() {
        mutex.withLock {
            list.forEach {
                it.first.cancel()
            }
            list.clear()
        }
    }

    suspend fun add(value: T) {
        mutex.withLock {
            // The launched coroutine reads pair only inside the mutex, which add holds until pair
            // is assigned and stored, even when downTime is zero.
            lateinit var pair: Pair<Job, T>
            pair = coroutineScope.launch {
                delay(downTime)
                mutex.withLock {
                    list.remove(pair)
                }
            } to value
            list.add(pair)
        }
    }

    suspend fun contains(value: T) = mutex.withLock {
        list.any { it.second == value }
    }

    suspend fun toList() = mutex.withLock {
        list.map { it.second }
    }
}
