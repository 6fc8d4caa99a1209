/*
 * Fills the downloadRepository field of a MainActivity. injectMembers takes one repository from
 * the stored provider and writes it through the static helper. The helper can also be called
 * directly when the caller already has a repository.
 */
package com.ralnotor.test;

import com.ralnotor.test.Network.download.DownloadRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DownloadRepository> downloadRepositoryProvider;

  public MainActivity_MembersInjector(
      Provider<DownloadRepository> downloadRepositoryProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DownloadRepository> downloadRepositoryProvider) {
    return new MainActivity_MembersInjector(downloadRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // get() runs on every injection, so whether each activity receives a shared or a fresh
    // repository depends on the provider's binding.
    injectDownloadRepository(instance, downloadRepositoryProvider.get());
  }

  public static void injectDownloadRepository(MainActivity instance,
      DownloadRepository downloadRepository) {
    instance.downloadRepository = downloadRepository;
  }
}
