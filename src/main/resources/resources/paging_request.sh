#!/bin/sh
# Reproduce el mensaje recibido por FTP en la zona.
aplay /audios/voceo/VirtualRequest.wav
