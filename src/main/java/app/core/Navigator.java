package app.core;

import android.net.Uri;
import android.os.Bundle;

/**
 * 通过 {@link #navigateTo} / {@link #selectTab} 提供跳转入口。
 */
public interface Navigator {

  /** 跳转到 {@code destination}。 */
  void navigateTo(Uri destination);

  /** 切换到 {@code index} 对应的 tab。 */
  void selectTab(int index);

  /** 返回当前的 {@link Route}。 */
  Route getRoute();

  /** 处理传入的状态。 */
  void handleState(Bundle state);
}
