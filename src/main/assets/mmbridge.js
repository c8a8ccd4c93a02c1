// Page side of the prisadex ad bridge (AdController), copied into every creative's folder.
var mmbridge = {
  call: function (command, url) {
    if (window.MMBridge) MMBridge.call(command, url || null);
    else location.href = 'mmbridge://' + command + (url ? '?url=' + encodeURIComponent(url) : '');
  },
  expand: function () { mmbridge.call('expand'); },
  close: function () { mmbridge.call('close'); },
  open: function (url) { mmbridge.call('open', url); },
  reload: function (url) { mmbridge.call('reload', url); },
  showLoading: function () { mmbridge.call('showLoading'); },
  hideLoading: function () { mmbridge.call('hideLoading'); },
  // the accelerometer's x, y, z while the view listens; a creative replaces this to use them
  acceleration: function (x, y, z) {}
};
