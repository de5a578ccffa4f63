-- Stand-in for the app's chat server: Prosody, local only, started by stubs/xmpp/start.
run_as_root = true
pidfile = "/tmp/norrovel-prosody/prosody.pid"
data_path = "/tmp/norrovel-prosody/data"
plugin_paths = { ENV_NORROVEL_XMPP_DIR }
certificates = "/tmp/norrovel-prosody"
log = { info = "/tmp/norrovel-prosody/prosody.log" }
interfaces = { "localhost" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "disco", "roster", "saslauth", "private", "bookmarks", "carbons", "offline", "ping", "posix" }
modules_disabled = { "s2s", "tls" }
s2s_ports = {}
storage = "internal"

VirtualHost "localhost"

Component "muc.localhost" "muc"
    modules_enabled = { "norrovel_muc" }
    muc_room_default_public_jids = true
    muc_room_default_history_length = 50
